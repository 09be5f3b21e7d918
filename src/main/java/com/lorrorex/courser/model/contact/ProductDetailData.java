/*
 * Wraps the detail of one product: images, name, two prices, coin cost, stock, purchase limit and
 * shipping price. ProductDetailInfo and its ExpressData are non-static inner classes, so each
 * instance belongs to an enclosing outer instance.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

/**
 * Description : 商品对象
 */
public class ProductDetailData extends ContractBase {
    public ProductDetailInfo product_detail;


    public class ProductDetailInfo{
        public  int product_id;
        public List<ImageInfo> product_images;
        public String product_name;
        public int product_orig_price;
        public int product_real_price;
        public int price_type;
        public int coins;
        public int entity_type;
        public ExpressData express;
        public String product_description;
        public int max_buy_count;
        public int stock;
        public String itemImageUrl;

        public class ExpressData{
            public int express_price;//快递价格
        }
    }


}
