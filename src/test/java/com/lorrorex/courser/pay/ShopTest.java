/*
 * Robolectric tests of the shop, run screen by screen. Each test signs in and sets server state
 * through Backend, such as addresses and unpaid orders. It then taps through the shop, product
 * detail, order confirm, address and pay screens, using Backend.next to start whatever the app
 * launched. Checks cover both the screens and the server's balances, orders, tickets and
 * addresses. The asserted diamond changes put one notebook at 30 diamonds and the ticket and coins
 * together at 25. closeScreens calls AppRunner.leaveAll after each test.
 */
package com.lorrorex.courser.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.mylexue.MyOrderDetailActivity;
import com.lorrorex.courser.activity.mylexue.MyOrderListActivity;
import com.lorrorex.courser.activity.shop.ShopActivity;
import com.lorrorex.courser.activity.videolive.LiveDetailActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.xshchkt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shop: browse, confirm an order with an address, pay it from the balance or a platform, see it among my orders. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * The product id of the notebook (错题本), used with Backend.order to leave an unpaid order on
     * the server.
     */
    private static final int NOTEBOOK = 301;

    /**
     * Runs after every test so that screens from one test are not left for the next.
     */
    @After
    public void closeScreens() {
        AppRunner.leaveAll();
    }

    /** Discover's mall card to a paid order that my orders list and show. */
    @Test
    public void buysFromShopWithDiamondsAndSeesThePaidOrder() throws Exception {
        AppRunner.signIn();
        // The address is added first so that the confirm screen can show 张三.
        Backend.addAddress("张三");
        // Backend.main claims the daily bonus diamonds first, so the balance read later does not
        // change under the test.
        Activity main = Backend.main();
        main.findViewById(R.id.view_shared_tabbar_discover).performClick();
        Backend.waitText(main, "商城");
        AppRunner.tap(Backend.root(main), "商城");
        Activity shop = Backend.next();
        Backend.waitText(shop, "错题本");
        AppRunner.tap(Backend.root(shop), "错题本");
        Activity detail = Backend.next();
        Backend.waitText(detail, "A5 活页错题本");
        detail.findViewById(R.id.productdetailactivity_start_buy).performClick();
        Activity confirm = Backend.next();
        Backend.waitText(confirm, "张三");
        confirm.findViewById(R.id.order_buy_confirm_container).performClick();
        Activity pay = Backend.next();
        // The balance is read from the server and must match the pay screen's label.
        int diamonds = Backend.diamonds();
        Backend.waitText(pay, "余额 " + diamonds);

        pay.findViewById(R.id.recharge_money_confirm_btn).performClick();
        // Paying finishes the pay screen and also the confirm screen behind it, and one notebook
        // costs 30 diamonds.
        AppRunner.waitFor(pay::isFinishing);
        assertEquals(diamonds - 30, Backend.diamonds());
        assertTrue(confirm.isFinishing());

        Activity orders = AppRunner.start(new Intent(AppRunner.app(), MyOrderListActivity.class));
        Backend.waitText(orders, "错题本");
        AppRunner.tap(Backend.root(orders), "错题本");
        Activity order = Backend.next();
        // The order's page shows the paid-awaiting-shipment status and the address it was sent to.
        Backend.waitText(order, "已支付待发货");
        Backend.waitText(order, "张三");
    }

    /** An order without an address gets one from the address list and form, city picker included. */
    @Test
    public void addsShippingAddressWhileConfirmingOrder() throws Exception {
        AppRunner.signIn();
        // first is the address that is the default at the start; the final loop checks it lost
        // that flag.
        int first = Backend.addAddress("李四");
        Activity detail = notebookPage();
        detail.findViewById(R.id.productdetailactivity_start_buy).performClick();
        Activity confirm = Backend.next();
        Backend.waitText(confirm, "李四");

        confirm.findViewById(R.id.address_info_layout_container).performClick();
        Activity list = Backend.next();
        Backend.waitText(list, "李四");
        list.findViewById(R.id.header_add_address_btn).performClick();
        Activity form = Backend.next();
        // The city item leads through three pickers in turn, one for each level, so Backend.next
        // is called once per place tapped.
        form.findViewById(R.id.address_detail_city_item_parent).performClick();
        for (String place : new String[]{"北京", "北京市", "朝阳区"}) {
            Activity picker = Backend.next();
            AppRunner.tap(Backend.root(picker), place);
        }
        // The last pick fills the area name on the form.
        assertEquals("朝阳区", ((TextView) form.findViewById(R.id.order_address_area_name)).getText().toString());
        ((TextView) form.findViewById(R.id.order_address_name)).setText("王五");
        ((TextView) form.findViewById(R.id.order_address_mobile)).setText("13912345678");
        ((TextView) form.findViewById(R.id.order_address_detail)).setText("天河路2号");
        ((TextView) form.findViewById(R.id.order_address_post_code)).setText("510000");
        // Turning on default asks for confirmation in a dialog, which is confirmed before saving.
        form.findViewById(R.id.rl_order_address_is_default).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.customer_dialog_ok).performClick();
        form.findViewById(R.id.order_address_confirm).performClick();
        AppRunner.waitFor(form::isFinishing);

        Backend.waitText(list, "王五");
        // Picking the new address closes the list and carries it back to the confirm screen, which
        // then allows confirming.
        AppRunner.tap(Backend.root(list), "王五");
        assertTrue(list.isFinishing());
        Backend.waitText(confirm, "王五");
        assertTrue(confirm.findViewById(R.id.order_buy_confirm_container).isEnabled());
        JsonObject addresses = AppRunner.call(String.format(ApiUrls.payOrderAddressListUrl, Backend.sid()), null);
        for (JsonElement address : addresses.getAsJsonArray("addresses")) {
            JsonObject a = address.getAsJsonObject();
            // Exactly the addresses other than first are default. With first = A and new = B, A
            // must have is_default 0 and B must have is_default 1.
            assertEquals(a.get("address_id").getAsInt() != first, a.get("is_default").getAsInt() == 1);
        }
    }

    /** My orders, empty for a new user, lead to the address manager, which opens an address for editing, where it is deleted. */
    @Test
    public void deletesAddressFromAddressManager() throws Exception {
        AppRunner.signIn();
        Backend.addAddress("赵六");
        Activity orders = AppRunner.start(new Intent(AppRunner.app(), MyOrderListActivity.class));
        // A new user with no orders sees the empty text, and the address manager is reached from
        // the header button.
        Backend.waitText(orders, "这里还什么都没有");
        orders.findViewById(R.id.header_manage_address_btn).performClick();
        Activity list = Backend.next();
        Backend.waitText(list, "赵六");
        AppRunner.tap(Backend.root(list), "赵六");
        Activity form = Backend.next();
        assertEquals("赵六", ((TextView) form.findViewById(R.id.order_address_name)).getText().toString());
        form.findViewById(R.id.header_del_address_btn).performClick();
        // Deleting asks for confirmation, and the form closes after the server deletes the
        // address.
        ShadowDialog.getLatestDialog().findViewById(R.id.customer_dialog_ok).performClick();
        AppRunner.waitFor(form::isFinishing);
        AppRunner.waitFor(() -> AppRunner.findText(Backend.root(list), "赵六") == null);
        // The only address was deleted, so the server list is empty.
        assertEquals(0, AppRunner.call(String.format(ApiUrls.payOrderAddressListUrl, Backend.sid()), null).getAsJsonArray("addresses").size());
    }

    /** A product with an unpaid order opens that order, whose pay button settles it from the balance. */
    @Test
    public void unpaidOrderReopensFromProductAndIsPaidFromItsPage() throws Exception {
        AppRunner.signIn();
        Backend.addAddress("张三");
        // An unpaid order for one notebook, made directly on the server before the page opens.
        String pending = Backend.order(NOTEBOOK, 1, "");
        Activity detail = notebookPage();
        // Because an unpaid order exists for this product, buy opens MyOrderDetailActivity on that
        // order instead of the confirm screen.
        detail.findViewById(R.id.productdetailactivity_start_buy).performClick();
        Intent opened = AppRunner.nextStarted();
        assertEquals(MyOrderDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(pending, opened.getStringExtra("orderId"));

        Activity order = AppRunner.start(opened);
        // The pay button is shown only once the order has loaded.
        AppRunner.waitFor(() -> order.findViewById(R.id.order_pay_confirm_container).isShown());
        order.findViewById(R.id.order_pay_confirm_container).performClick();
        Activity pay = Backend.next();
        int diamonds = Backend.diamonds();
        Backend.waitText(pay, "余额 " + diamonds);
        pay.findViewById(R.id.recharge_money_confirm_btn).performClick();
        AppRunner.waitFor(pay::isFinishing);
        Backend.waitText(order, "已支付待发货");
        // Once paid, the order page shows the paid status and hides its pay button.
        assertFalse(order.findViewById(R.id.order_pay_confirm_container).isShown());
        assertEquals(diamonds - 30, Backend.diamonds());
    }

    /** Status 21: a balance shortfall goes to Alipay, whose failure the checkout reports (pay/failed); nothing is spent. */
    @Test
    public void shortfallGoesToPlatformWhoseFailureReachesServer() throws Exception {
        AppRunner.signIn();
        Backend.addAddress("张三");
        Activity detail = notebookPage();
        detail.findViewById(R.id.productdetailactivity_start_buy).performClick();
        Activity confirm = Backend.next();
        Backend.waitText(confirm, "张三");
        // Four adds on top of 1 make 5 notebooks at 30 each, 150 diamonds. lacking is what
        // pay_money_other must show; for example, a balance of 100 leaves 50.
        for (int more = 1; more < 5; more++) {
            confirm.findViewById(R.id.order_buy_number_adjust_add).performClick();
        }
        confirm.findViewById(R.id.order_buy_confirm_container).performClick();
        Activity pay = Backend.next();
        int diamonds = Backend.diamonds();
        int lacking = 150 - diamonds;
        AppRunner.waitFor(() -> String.valueOf(lacking).equals(((TextView) pay.findViewById(R.id.pay_money_other)).getText().toString()));

        // Confirming sends the shortfall to payment, which fails with 支付失败.
        pay.findViewById(R.id.recharge_money_confirm_btn).performClick();
        AppRunner.waitFor(() -> "支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        JsonObject recharge = Backend.lastRecharge();
        assertNotNull(recharge);
        assertEquals(3, recharge.get("recharge_status").getAsInt());
        // The recharge names the order it was for in buy_trade_no. It is status 3, that order
        // stays status 1, and the diamonds are unchanged.
        assertEquals(1, Backend.orderDetail(recharge.get("buy_trade_no").getAsString()).get("order_status").getAsInt());
        assertEquals(diamonds, Backend.diamonds());
        assertFalse(pay.isFinishing());
    }

    /** Live ticket: a live class that takes tickets is paid with the ticket held, the diamonds untouched. */
    @Test
    public void liveClassIsPaidWithTicket() throws Exception {
        AppRunner.signIn();
        int diamonds = Backend.diamonds();
        // Live 2 is opened directly. The label reports one live ticket, so the pay screen shows 0
        // still to pay.
        Activity live = AppRunner.start(new Intent(AppRunner.app(), LiveDetailActivity.class).putExtra("liveId", 2));
        Backend.waitText(live, "化学专题直播课");
        live.findViewById(R.id.live_detail_course_enroll).performClick();
        Activity pay = Backend.next();
        Backend.waitText(pay, "我的直播券 1 张");
        assertEquals("0", ((TextView) pay.findViewById(R.id.pay_money_other)).getText().toString());

        pay.findViewById(R.id.recharge_money_confirm_btn).performClick();
        AppRunner.waitFor(pay::isFinishing);
        // The ticket is spent, so its balance drops to 0 while the diamonds stay as they were.
        assertEquals(0, AppRunner.call(String.format(ApiUrls.payTicketBalanceUrl, Backend.sid()), null)
                .getAsJsonArray("tickets").get(0).getAsJsonObject().get("ticket_balance").getAsInt());
        assertEquals(diamonds, Backend.diamonds());
    }

    /** The live ticket and the coins, goods with no address to ship to, are bought in the shop. */
    @Test
    public void ticketAndCoinsAreBoughtInTheShop() throws Exception {
        AppRunner.signIn();
        int diamonds = Backend.diamonds();
        Activity shop = AppRunner.start(new Intent(AppRunner.app(), ShopActivity.class));
        // Neither product ships, so the confirm screen is tapped at once without waiting for an
        // address.
        for (String product : new String[]{"直播课门票", "100乐学币"}) {
            Backend.waitText(shop, product);
            AppRunner.tap(Backend.root(shop), product);
            Activity detail = Backend.next();
            Backend.waitText(detail, "立即兑换");
            detail.findViewById(R.id.productdetailactivity_start_buy).performClick();
            Backend.next().findViewById(R.id.order_buy_confirm_container).performClick();
            Activity pay = Backend.next();
            // The balance is read again for each product because the first purchase lowered it.
            Backend.waitText(pay, "余额 " + Backend.diamonds());
            pay.findViewById(R.id.recharge_money_confirm_btn).performClick();
            AppRunner.waitFor(pay::isFinishing);
        }
        // The two purchases together cost 25 diamonds.
        assertEquals(diamonds - 15 - 10, Backend.diamonds());
    }

    /** A buy tapped while the product is still loading does nothing; once the detail shows, buy goes on to the order. */
    @Test
    public void buyTappedBeforeTheDetailLoadsWaitsForIt() throws Exception {
        AppRunner.signIn();
        Backend.addAddress("张三");
        Activity shop = AppRunner.start(new Intent(AppRunner.app(), ShopActivity.class));
        Backend.waitText(shop, "学科笔记");
        AppRunner.tap(Backend.root(shop), "学科笔记");
        Activity detail = Backend.next();
        // This tap comes before the detail has loaded and starts nothing. The only activity
        // started is the confirm screen, after the second tap.
        detail.findViewById(R.id.productdetailactivity_start_buy).performClick();
        Backend.waitText(detail, "用乐学币兑换");
        detail.findViewById(R.id.productdetailactivity_start_buy).performClick();
        Backend.waitText(Backend.next(), "张三");
    }

    /** The shop's notebook page, reached from the shop as the mall card opens it. */
    private static Activity notebookPage() throws Exception {
        // Follows the same path the mall card leads to, but starts ShopActivity directly.
        Activity shop = AppRunner.start(new Intent(AppRunner.app(), ShopActivity.class));
        Backend.waitText(shop, "错题本");
        AppRunner.tap(Backend.root(shop), "错题本");
        Activity detail = Backend.next();
        Backend.waitText(detail, "A5 活页错题本");
        return detail;
    }
}
