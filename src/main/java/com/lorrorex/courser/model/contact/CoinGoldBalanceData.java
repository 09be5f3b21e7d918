/*
 * Response carrying only the user's gold coin balance plus the inherited status fields.
 */
package com.lorrorex.courser.model.contact;

public class CoinGoldBalanceData extends ContractBase{
	public int  coin_gold;//金币余额
}
