package com.lorrorex.courser.model.contact;

import java.util.List;

/**
 * Shop product entry. Prices are plain ints in the unit price_type names; product_images stays
 * null until set.
 */
public class GoodsData extends ContractBase{
    public ImageInfo product_cover;// 封面
    public String product_name;  // 礼物名称
    public int product_orig_price; // 原价
    public int product_real_price; //现价
    public int type;// 产品类型 0s表示一般 1：表示限时抢购
    public int price_type; // 价格类型 1：经度赞 2：钻石
    public int stock;     // 库存数量
    public int product_id;       //礼物产品id
    public int max_buy_count;    //最多购买数量
    public List<ImageInfo> product_images;   //多张图片
}
