/*
 * Pairs a payment platform id with its display text, both set only by the constructor; the PLAT_ID
 * constants name the ids 1, 2, 4 and 5.
 */
package com.lorrorex.courser.model.contact;

public class PayEntryPlatItem {
	public static final int PLAT_ID_ALI_PAY = 1;
	public static final int PLAT_ID_WX_PAY = 2;
    public static final int PLAT_ID_QQ_PAY = 4;
    /**
     * 其他支付
     */
    public static final int PLAT_ID_OTHER_PAYMENT = 5;
    
	private int plat_id;
	private String plat_description;

	public PayEntryPlatItem(int plat_id, String plat_description) {
		this.plat_id = plat_id;
		this.plat_description = plat_description;
	}

	public int getPlatId() {
		return this.plat_id;
	}

	/**
	 * Returns plat_description, despite the method's name.
	 */
	public String getPlayDescription() {
		return this.plat_description;
	}
}
