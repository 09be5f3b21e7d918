/*
 * Response telling whether a goods order already exists, by its id.
 */
package com.lorrorex.courser.model.contact;

public class ExistGoodsOrderData extends ContractBase {

     // 为空表示没有存在的订单
     public String exist_order_id;
}
