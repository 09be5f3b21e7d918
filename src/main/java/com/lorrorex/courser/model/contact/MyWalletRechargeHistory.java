/*
 * One recharge record; two records count as equal when their server_trade_no strings match
 * ignoring case, so the contains check in MyWalletRechargeHistoryData.addMore skips a record
 * already loaded.
 */
package com.lorrorex.courser.model.contact;

public class MyWalletRechargeHistory extends ContractBase {
    public long timestamp;
    public int price;
    public int recharge_status;
    public int recharge_num;
    public int gift_num;
    public String server_trade_no;

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || (!(obj instanceof MyWalletRechargeHistory)))
            return false;
        final MyWalletRechargeHistory o = (MyWalletRechargeHistory) obj;
        return this.server_trade_no.equalsIgnoreCase(o.server_trade_no);
    }
}
