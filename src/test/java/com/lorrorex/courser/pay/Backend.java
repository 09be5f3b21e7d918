package com.lorrorex.courser.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.SignInUser;

import java.net.URLEncoder;

/**
 * The signed-in user's side of the backend stand-in, for the state a pay test starts from and for
 * what it checks afterwards, plus the few screen steps every pay test takes.
 */
final class Backend {

    private Backend() {
    }

    static String sid() {
        return SignInUser.getInstance().getSessionId();
    }

    static int diamonds() throws Exception {
        return AppRunner.call(String.format(ApiUrls.payBalanceUrl, sid()), null).get("diamond_balance").getAsInt();
    }

    static int coins() throws Exception {
        return AppRunner.call(String.format(ApiUrls.balanceUrl, sid()), null).get("coin_gold").getAsInt();
    }

    /** Places an order as the checkout does (pay/buy); the server's trade number. */
    static String order(int productId, int num, String more) throws Exception {
        JsonObject bought = AppRunner.call(ApiUrls.payBuyUrl, "sid=" + sid() + "&product_id=" + productId + "&num=" + num + more);
        return bought.get("server_trade_no").getAsString();
    }

    /** Pays an order from the account balance (pay/finish). */
    static void pay(String tradeNo, String more) throws Exception {
        JsonObject paid = AppRunner.call(ApiUrls.payFinishUrl, "sid=" + sid() + "&server_trade_no=" + tradeNo + more);
        if (paid.get("status").getAsInt() != 0) {
            throw new AssertionError(paid.toString());
        }
    }

    static JsonObject orderDetail(String tradeNo) throws Exception {
        return AppRunner.call(String.format(ApiUrls.payOrderDetailUrl, sid(), tradeNo), null).getAsJsonObject("order_detail");
    }

    /** The newest recharge (pay/recharge_history), or null when there is none. */
    static JsonObject lastRecharge() throws Exception {
        JsonArray recharges = recharges();
        return recharges.size() == 0 ? null : recharges.get(0).getAsJsonObject();
    }

    /** Adds a shipping address as the address form does; its id. */
    static int addAddress(String name) throws Exception {
        String form = "province=" + URLEncoder.encode("北京", "UTF-8") + "&city=" + URLEncoder.encode("北京市", "UTF-8")
                + "&area=" + URLEncoder.encode("海淀区", "UTF-8") + "&address=" + URLEncoder.encode("学院路1号", "UTF-8")
                + "&mobile=13900000000&post_code=100083&set_default=1&name=" + URLEncoder.encode(name, "UTF-8");
        return AppRunner.call(String.format(ApiUrls.payOrderAddAddressUrl, sid()), form).get("address_id").getAsInt();
    }

    /** All my recharges, newest first. */
    static JsonArray recharges() throws Exception {
        return AppRunner.call(String.format(ApiUrls.payRechargeHistoryUrl, sid(), 1, 10), null).getAsJsonArray("recharge_historys");
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Starts the activity the app starts next. */
    static Activity next() throws Exception {
        return AppRunner.start(AppRunner.nextStarted());
    }

    /** The main screen, the day's bonus diamonds already taken so that balances stay as the test set them. */
    static Activity main() throws Exception {
        AppRunner.call(String.format(ApiUrls.giveDiamondUrl, sid()), null);
        return AppRunner.start(new Intent(AppRunner.app(), MainActivity.class));
    }

    /** Waits until the activity shows the text. */
    static void waitText(final Activity activity, final String text) throws Exception {
        AppRunner.waitFor(() -> AppRunner.findText(root(activity), text) != null);
    }
}
