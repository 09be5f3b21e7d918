/*
 * Response carrying only the user's diamond balance, on top of what ContractBase holds.
 */
package com.lorrorex.courser.model.contact;

public class PayBalanceData extends ContractBase {
    public int diamond_balance;//钻石余额
    public PayBalanceData() {
    }
}
