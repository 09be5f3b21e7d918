package com.lorrorex.courser.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.pay.ProductPayActivity;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.teacher.SendGiftView;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Gifts to teachers: free, coin and diamond gifts from a teacher's page, and the givers a replay course ranks. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    /** A free gift (once a minute, status 52 before that), a coin gift paid at once, a diamond gift paid at the checkout. */
    @Test
    public void sendsFreeCoinAndDiamondGiftsFromTeacherPage() throws Exception {
        AppRunner.signIn();
        Activity teacher = teacherPage();
        openGifts(teacher);
        teacher.findViewById(R.id.sendgiftview_givegift).performClick();
        waitToast("送出 1 个鲜花");
        openGifts(teacher);
        teacher.findViewById(R.id.sendgiftview_givegift).performClick();
        waitToast("送免费礼物需间隔60秒哦");

        int coins = Backend.coins();
        AppRunner.tap(openGifts(teacher), "咖啡");
        teacher.findViewById(R.id.sendgiftview_givegift).performClick();
        waitToast("送出 1 个咖啡");
        assertEquals(coins - 10, Backend.coins());

        int diamonds = Backend.diamonds();
        AppRunner.tap(openGifts(teacher), "奖杯");
        teacher.findViewById(R.id.sendgiftview_givegift).performClick();
        Intent checkout = AppRunner.nextStarted();
        assertEquals(ProductPayActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("productGift", checkout.getStringExtra(ProductPayActivity.PRODUCT_TYPE_EXTRA));
        assertEquals(1, checkout.getIntExtra(ProductPayActivity.TEACHER_ID_EXTRA, 0));
        Activity pay = AppRunner.start(checkout);
        Backend.waitText(pay, "余额 " + diamonds);
        pay.findViewById(R.id.recharge_money_confirm_btn).performClick();
        AppRunner.waitFor(pay::isFinishing);
        assertEquals(diamonds - 5, Backend.diamonds());
    }

    /** Status 21: six coffees cost more coins than the user has; the offer is to earn coins by tasks, and nothing is spent. */
    @Test
    public void coinGiftBeyondCoinsOffersTasks() throws Exception {
        AppRunner.signIn();
        Activity teacher = teacherPage();
        AppRunner.tap(openGifts(teacher), "咖啡");
        for (int more = 1; more < 6; more++) {
            teacher.findViewById(R.id.sendgiftview_add_gift).performClick();
        }
        teacher.findViewById(R.id.sendgiftview_givegift).performClick();
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppRunner.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去做任务") != null);
        AppRunner.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去做任务");
        assertEquals(17, AppRunner.nextStarted().getIntExtra("typeKey", 0));
        assertEquals(50, Backend.coins());
    }

    /** A replay course ranks those who gave gifts in its live class, with what they gave. */
    @Test
    public void replayCourseRanksGiftGiversOfItsLive() throws Exception {
        AppRunner.signIn();
        Backend.pay(Backend.order(403, 3, "&teacher_id=3&live_id=3"), "&live_id=3");
        ActivityNavigator.openCourseByVideoId(Robolectric.setupActivity(Activity.class), 6);
        // A device draws the page's tabs long before the course arrives, and the info tab asks for the
        // ranking when it sees the course arrive; here the network is held until the tabs are drawn.
        RequestManager.getRequestQueue().stop();
        Activity course;
        try {
            course = Backend.next();
            AppRunner.settle();
        } finally {
            RequestManager.getRequestQueue().start();
        }
        ListView givers = (ListView) course.findViewById(R.id.courseinfofragment_live_contribution_list);
        AppRunner.waitFor(() -> givers.isShown() && AppRunner.findText(givers, "15") != null);
    }

    /** A teacher's page, opened from the teacher tab's list. */
    private static Activity teacherPage() throws Exception {
        Activity main = Backend.main();
        main.findViewById(R.id.view_shared_tabbar_teacher).performClick();
        Backend.waitText(main, "王明");
        AppRunner.tap(Backend.root(main), "王明");
        return Backend.next();
    }

    /** Opens the gift panel with the gift button; the panel once its gifts have loaded. */
    private static View openGifts(Activity teacher) throws Exception {
        teacher.findViewById(R.id.teacher_main_header_gift_btn).performClick();
        AppRunner.idle();
        AppRunner.waitFor(() -> {
            View panel = AppRunner.findView(Backend.root(teacher), SendGiftView.class);
            return panel != null && AppRunner.findText(panel, "奖杯") != null;
        });
        return AppRunner.findView(Backend.root(teacher), SendGiftView.class);
    }

    private static void waitToast(String text) throws Exception {
        AppRunner.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
