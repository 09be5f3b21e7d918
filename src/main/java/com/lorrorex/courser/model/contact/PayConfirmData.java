/*
 * Response for a confirmed payment, carrying the resulting diamond balance through a getter and
 * setter pair.
 */
package com.lorrorex.courser.model.contact;

public class PayConfirmData extends ContractBase {
    private int diamond_balance;//最终的钻石数量

    public PayConfirmData() {
    }

    public int getDiamondBalance() {
        return this.diamond_balance;
    }

    public void setDiamondBalance(int diamond_balance) {
        this.diamond_balance = diamond_balance;
    }

}
