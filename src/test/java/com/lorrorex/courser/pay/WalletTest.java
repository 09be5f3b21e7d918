package com.lorrorex.courser.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.pay.PayActivity;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "me" page's balances and the pages they open: wallet, recharge history, coupons, wealth. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** The page shows what the server holds after a purchase, not the balances of sign-in. */
    @Test
    public void meShowsServerBalances() throws Exception {
        AppRunner.signIn();
        Backend.pay(Backend.order(303, 1, ""), "");
        Activity main = mePage();
        Backend.waitText(main, "2 张");
        String diamonds = String.valueOf(Backend.diamonds());
        AppRunner.waitFor(() -> diamonds.equals(text(main, R.id.mylexue_wallet_diamond_count_text)));
        assertEquals("50", text(main, R.id.mylexue_wealth_text));
    }

    /** The wallet shows the balance and the server's tip, and leads to recharge and its history. */
    @Test
    public void walletShowsBalanceAndTipAndLeadsOn() throws Exception {
        AppRunner.signIn();
        Backend.pay(Backend.order(304, 1, ""), "");
        Activity main = mePage();
        String diamonds = String.valueOf(Backend.diamonds());
        AppRunner.waitFor(() -> diamonds.equals(text(main, R.id.mylexue_wallet_diamond_count_text)));
        main.findViewById(R.id.mylexue_wallet_money_container).performClick();
        Activity wallet = Backend.next();
        Backend.waitText(wallet, "1元=10乐钻，充值即时到账");
        assertEquals(diamonds, text(wallet, R.id.recharge_money_text));
        wallet.findViewById(R.id.recharge_money_btn).performClick();
        assertEquals(PayActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
        wallet.findViewById(R.id.recharge_money_history_btn).performClick();
        assertEquals(21, AppRunner.nextStarted().getIntExtra("typeKey", 0));
    }

    /** No recharge yet shows the empty page; a failed one is listed with its diamonds and state. */
    @Test
    public void rechargeHistoryListsRecharges() throws Exception {
        AppRunner.signIn();
        Intent history = new Intent(AppRunner.app(), RegisterAndLoginActivity.class).putExtra("typeKey", 21);
        Backend.waitText(AppRunner.start(history), "还没有充值记录");

        String no = AppRunner.call(ApiUrls.payPrepareUrl, "sid=" + Backend.sid() + "&type=1&price=30.0&recharge_num=300&gift=20")
                .get("server_trade_no").getAsString();
        AppRunner.call(ApiUrls.payFailedUrl, "sid=" + Backend.sid() + "&server_trade_no=" + no);
        Activity list = AppRunner.start(history);
        Backend.waitText(list, no);
        Backend.waitText(list, "共 320 钻石赠送 20 钻石");
        Backend.waitText(list, "失败");
    }

    /** My coupons list the live tickets the server holds for me; the exchange button shows only when the config allows it. */
    @Test
    public void couponsListTickets() throws Exception {
        AppRunner.signIn();
        Activity main = mePage();
        main.findViewById(R.id.my_ticket_item_parent).performClick();
        Activity coupons = Backend.next();
        Backend.waitText(coupons, "直播课门票");
        Backend.waitText(coupons, "1 张");
        assertFalse(coupons.findViewById(R.id.btExchange).isShown());
    }

    /** My wealth shows the coins left after a coin purchase and leads to the tasks that earn more. */
    @Test
    public void wealthShowsCoinsAndLeadsToTasks() throws Exception {
        AppRunner.signIn();
        Backend.pay(Backend.order(402, 1, "&teacher_id=1"), "");
        Activity main = mePage();
        AppRunner.waitFor(() -> "40".equals(text(main, R.id.mylexue_wealth_text)));
        main.findViewById(R.id.mylexue_mywealth_container).performClick();
        Activity wealth = Backend.next();
        assertEquals("40", text(wealth, R.id.mywealth_wealth_num));
        wealth.findViewById(R.id.mywealth_wealth_get_wealth_btn).performClick();
        Intent tasks = AppRunner.nextStarted();
        assertEquals(RegisterAndLoginActivity.class.getName(), tasks.getComponent().getClassName());
        assertEquals(17, tasks.getIntExtra("typeKey", 0));
    }

    private static Activity mePage() throws Exception {
        Activity main = Backend.main();
        main.findViewById(R.id.view_shared_tabbar_me).performClick();
        AppRunner.idle();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
