package com.lorrorex.courser.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.pay.PayActivity;
import com.lorrorex.courser.activity.pay.PayEvent;
import com.lorrorex.courser.activity.pay.PayStatus;
import com.lorrorex.courser.activity.pay.PayType;
import com.lorrorex.courser.activity.pay.parentpay.ParentPayActivity;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.wxapi.WXPayEntryActivity;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Recharging diamonds. No payment platform can complete here: their stand-ins answer failed or
 * cancelled, and the recharge page must tell the server so (pay/failed, pay/cancel).
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /** The first amount through Alipay, which fails; the server marks the recharge failed and nothing is added. */
    @Test
    public void alipayRechargeFailsAndServerMarksItFailed() throws Exception {
        AppRunner.signIn();
        int diamonds = Backend.diamonds();
        Activity pay = rechargePage();
        pay.findViewById(R.id.recharge_money_confirm_btn).performClick();
        AppRunner.waitFor(() -> "支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        JsonObject recharge = Backend.lastRecharge();
        assertEquals(60, recharge.get("recharge_num").getAsInt());
        assertEquals(PayType.AliPay.getCode(), recharge.get("type").getAsInt());
        assertEquals(3, recharge.get("recharge_status").getAsInt());
        assertEquals(diamonds, Backend.diamonds());
        assertTrue(pay.findViewById(R.id.recharge_money_confirm_btn).isEnabled());
    }

    /** WeChat answers through its entry page (failed, reported as pay/failed); a cancel in WeChat is reported as pay/cancel. */
    @Test
    public void wechatAnswersThroughItsEntryAndCancelIsReported() throws Exception {
        AppRunner.signIn();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(AppRunner.app().getPackageManager()).installPackage(wechat);
        Activity pay = rechargePage();
        AppRunner.tap(Backend.root(pay), "微信");
        pay.findViewById(R.id.recharge_money_confirm_btn).performClick();
        Intent entry = AppRunner.nextStarted();
        assertEquals(WXPayEntryActivity.class.getName(), entry.getComponent().getClassName());
        assertTrue(AppRunner.start(entry).isFinishing());
        AppRunner.waitFor(() -> hasRecharge(3));

        pay.findViewById(R.id.recharge_money_confirm_btn).performClick();
        AppRunner.nextStarted();
        AppRunner.waitFor(() -> Backend.recharges().size() == 2);
        // The user leaves WeChat without paying: WeChat's entry posts what its errCode -2 means.
        EventBus.getDefault().post(PayEvent.createBasic(PayStatus.CANCEL, PayType.WxPay));
        AppRunner.waitFor(() -> hasRecharge(2));
        assertFalse(pay.isFinishing());
    }

    /** A parent pays by a code; the server has no payment for it, so "paid" is answered unpaid and going back changes nothing. */
    @Test
    public void parentPayShowsCodeAndReportsUnpaid() throws Exception {
        AppRunner.signIn();
        Activity pay = rechargePage();
        Activity parent = parentPayCode(pay);
        assertEquals("6", ((TextView) parent.findViewById(R.id.tv_pay_money_count)).getText().toString());

        parent.findViewById(R.id.btn_pay_success).performClick();
        AppRunner.waitFor(() -> "订单未支付".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(parent.isFinishing());
        parent.findViewById(R.id.header_bar_left).performClick();
        AppRunner.idle();
        assertTrue(parent.isFinishing());
        assertFalse(pay.isFinishing());
        assertNull(Backend.lastRecharge());
    }

    /** Parent pay chosen on the recharge page: the parent-pay screen, once its code is shown. */
    private static Activity parentPayCode(Activity pay) throws Exception {
        AppRunner.tap(Backend.root(pay), "家长代付");
        pay.findViewById(R.id.recharge_money_confirm_btn).performClick();
        Intent intent = AppRunner.nextStarted();
        assertEquals(ParentPayActivity.class.getName(), intent.getComponent().getClassName());
        final Activity parent = AppRunner.start(intent);
        AppRunner.waitFor(() -> ((ImageView) parent.findViewById(R.id.iv_qr_code)).getDrawable() instanceof BitmapDrawable);
        return parent;
    }

    /** A parent pays a recharge and the user sends the code to WeChat: the loading ends with no error toast, the code shared. */
    @Test
    public void parentPayCodeOfARechargeIsShared() throws Exception {
        AppRunner.signIn();
        Activity parent = parentPayCode(rechargePage());

        parent.findViewById(R.id.btn_share_pay_plat).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        AppRunner.waitFor(() -> !loading.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Status 16: a session the server no longer knows signs the user out with a prompt that leads to sign-in. */
    @Test
    public void staleSessionOnRechargeAsksToSignInAgain() throws Exception {
        AppRunner.expireSession(AppRunner.signIn());
        AppRunner.start(new Intent(AppRunner.app(), PayActivity.class));
        AppRunner.waitFor(() -> !SignInUser.getInstance().isSignIn());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertNotNull(AppRunner.findText(prompt.getWindow().getDecorView(), "登录过期"));
        prompt.findViewById(R.id.customer_dialog_ok).performClick();
        assertEquals(1, AppRunner.nextStarted().getIntExtra("typeKey", 0));
    }

    /** The recharge page as openPay opens it, its amounts and platforms loaded. */
    private static Activity rechargePage() throws Exception {
        Activity pay = AppRunner.start(new Intent(AppRunner.app(), PayActivity.class));
        Backend.waitText(pay, "家长代付");
        return pay;
    }

    private static boolean hasRecharge(int status) throws Exception {
        for (JsonElement recharge : Backend.recharges()) {
            if (recharge.getAsJsonObject().get("recharge_status").getAsInt() == status
                    && recharge.getAsJsonObject().get("type").getAsInt() == PayType.WxPay.getCode()) {
                return true;
            }
        }
        return false;
    }
}
