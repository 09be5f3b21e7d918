/*
 * Holds one gift entry for a gift list: icon, name, real price, price type, the largest amount
 * allowed in one purchase, product id and the count to send. toString prints every instance field,
 * and it prints gift_icon through ImageInfo.toString as JSON of its exposed fields.
 */
package com.lorrorex.courser.model.contact;

/**
 * Description: 礼物列表实体
 */
public class GiftData extends ContractBase {

    public static final int GIFT_FREE = 2; //免费礼物
    public ImageInfo gift_icon;  // 礼物图标
    public String gift_name;  // 礼物名称
    public int real_gift_price; // 礼物真实钻石价
    public int price_type; // 价格类型 1：经度赞 2：钻石
    public int max_buy_count;     // 最多一次购买数量
    public int product_id;       //礼物产品id
    public int gift_count;      //赠送数量

    @Override
    public String toString() {
        return "GiftData{" +
                "gift_icon=" + gift_icon +
                ", gift_name='" + gift_name + '\'' +
                ", real_gift_price=" + real_gift_price +
                ", price_type=" + price_type +
                ", max_buy_count=" + max_buy_count +
                ", product_id=" + product_id +
                ", gift_count=" + gift_count +
                '}';
    }
}
