/*
 * Accumulates recharge records page by page along with a server-side total: addMore appends
 * records whose server_trade_no is not yet present, and getCurrentSize versus getTotalCount tells
 * whether more pages exist.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class MyWalletRechargeHistoryData extends ContractBase {
    public List<MyWalletRechargeHistory> recharge_historys;
    public int total;

    public MyWalletRechargeHistoryData() {
    }

    /**
     * A null or empty local list is swapped for data.recharge_historys itself, so both objects
     * then share one list: later merges add into it, and clear empties it for both.
     */
    public void addMore(MyWalletRechargeHistoryData data) {
        if (data != null) {
            if (this.recharge_historys == null || this.recharge_historys.size() == 0) {
                this.recharge_historys = data.recharge_historys;
            } else {
                for (MyWalletRechargeHistory history : data.recharge_historys) {
                    if (!this.recharge_historys.contains(history)) {
                        this.recharge_historys.add(history);
                    }
                }
            }
        }
    }

    public void clear() {
        if (this.recharge_historys != null) this.recharge_historys.clear();
    }

    public int getCurrentSize() {
        return this.recharge_historys == null ? 0 : this.recharge_historys.size();
    }

    public List<MyWalletRechargeHistory> getHistoryRecords() {
        return this.recharge_historys;
    }

    public int getTotalCount() {
        return this.total;
    }
}
