/*
 * Holds the server's quote for a purchase: total price, diamonds still needed, current balances,
 * payment platforms, any existing order and an optional applied voucher. Most fields are private
 * with getters only; coin_gold alone has a setter, and the voucher fields are public.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class PayBuyData extends ContractBase {
    private float total_price;
    private float need_more_diamond;
    private int diamond_balance;
    private int coin_gold;
    private int live_ticket_balance;
    private List<PayEntryPlatItem> pay_plats;
    private String exist_order_id;
    private String server_trade_no;
    private double lack_cny;// 缺少的人民币数量

    private String pay_notice;//支付警告
    public int voucher_id;//0：表示没有选中任何代金券  其他值表示代金券的id
    public String voucher_title;//代金券标题
    public String voucher_desc;//代金券描述
    public int voucher_value;//支付代金券减了多少钻石

    public int getCoinGold() {
        return this.coin_gold;
    }

    /**
     * Returns pay_notice; the class has no separate description field.
     */
    public String getDescription() {
        return this.pay_notice;
    }

    public int getDiamondBalance() {
        return this.diamond_balance;
    }

    public String getExistOrderId() {
        return this.exist_order_id;
    }

    public double getLackCNY() {
        return this.lack_cny;
    }

    public int getLiveTicket() {
        return this.live_ticket_balance;
    }

    /**
     * Same value as getDiamondBalance; both read diamond_balance.
     */
    public int getMyBalance() {
        return this.diamond_balance;
    }

    public float getNeedMore() {
        return this.need_more_diamond;
    }

    public List<PayEntryPlatItem> getPayPlats() {
        return this.pay_plats;
    }

    public String getServerTradeNO() {
        return this.server_trade_no;
    }

    public float getTotalPrice() {
        return this.total_price;
    }

    /**
     * True only when the status inherited from ContractBase is exactly 21; getLackCNY reads the
     * separate lack_cny field.
     */
    public boolean isLackCNY() {
        return this.status == 21;
    }

    public void setCoinGold(int coin_gold) {
        this.coin_gold = coin_gold;
    }
}
