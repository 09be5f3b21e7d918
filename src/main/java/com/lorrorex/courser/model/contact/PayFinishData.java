/*
 * Result of a finished payment: the final diamond balance, the coin progress value and the id of
 * the program the purchase created, all read-only.
 */
package com.lorrorex.courser.model.contact;

public class PayFinishData extends ContractBase {
    private int diamond_balance;//最终的钻石数量
    private int coin_gold;//进度条金币进度
    private String real_video_id;//生成的节目id

    public PayFinishData() {
    }

    public int getCoinGold() {
        return this.coin_gold;
    }

    public int getDiamondBalance() {
        return this.diamond_balance;
    }

    public String getRealVideoId() {
        return this.real_video_id;
    }
}
