package com.lorrorex.courser.model.contact;

/**
 * Description: 商品实体
 */
public class MerchandiseInfo {


    /**
     * entity_type : 1
     * product_id : 10000005048
     * product_name : 11111课程
     * real_price : 500000
     * orig_price : 600000
     * count : 1
     */
    public int entity_type; // 1课程 4商品
    public int product_id; //商品id
    public int real_price; // 现价
    public int orig_price; // 原价
    public int count;   //数量
    public String product_name; // 商品名称
    /**
     * Uses the same ImageInfo type as the course covers, so its equality follows the url.
     */
    public ImageInfo product_cover; // 图片
}
