/*
 * One preset recharge offer: a diamond amount and its gift amount, set only through the
 * two-argument constructor or left at zero by the empty one.
 */
package com.lorrorex.courser.model.contact;

public class PayEntryPreviewItem {
	private int recharge_num;
	private int gift_num;
	public PayEntryPreviewItem() {
	}
	public PayEntryPreviewItem(int recharge_num, int gift_num) {
		this.recharge_num = recharge_num;
		this.gift_num = gift_num;
	}
	public int getGiftNum() {
		return this.gift_num;
	}
	public int getRechargeNum() {
		return this.recharge_num;
	}
}
