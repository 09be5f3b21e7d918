/*
 * Checks the daily login bonus. Opening MainActivity shows a dialog with the balance plus 5, and
 * the server balance has grown by 5. Confirming starts PayActivity. Opening the main screen again
 * brings no new dialog and adds nothing.
 */
package com.lorrorex.courser.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.Intent;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.activity.pay.PayActivity;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home page offers the day's bonus diamonds once, and the offer leads to recharge. */
@RunWith(RobolectricTestRunner.class)
public class BonusDiamondTest {

    @Test
    public void homeOffersDailyDiamondsOnceAndLeadsToRecharge() throws Exception {
        AppRunner.signIn();
        int diamonds = Backend.diamonds();
        AppRunner.start(new Intent(AppRunner.app(), MainActivity.class));
        // The text carries the new balance; for example, a balance of 20 gives 今日登录赠送5乐钻，当前余额25乐钻.
        String text = "今日登录赠送5乐钻，当前余额" + (diamonds + 5) + "乐钻";
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppRunner.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(diamonds + 5, Backend.diamonds());
        offer.findViewById(R.id.btn_confirm).performClick();
        assertEquals(PayActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());

        AppRunner.start(new Intent(AppRunner.app(), MainActivity.class));
        AppRunner.settle();
        // The latest dialog is still the first offer, so the second opening made none.
        assertSame(offer, ShadowDialog.getLatestDialog());
        assertEquals(diamonds + 5, Backend.diamonds());
    }
}
