package com.lorrorex.courser.activity.pay;

/**
 * A completed purchase, posted on EventBus. Readers find the product type ("productGoods",
 * "productVideo", "productLive", "productGift", "productOrder") in productId, payProductName and
 * getType(), and the paid product or order id in productName and getId(); extra is the id the
 * purchase unlocked (product id, real video id) or null.
 */
public class PayInfo {

    public final String productId;
    public final String payProductName;
    public final String productName;
    private final String extra;

    private PayInfo(String id, String type, String extra) {
        this.productId = type;
        this.payProductName = type;
        this.productName = id;
        this.extra = extra;
    }

    public static PayInfo createWithExtra(String id, String type, String extra) {
        return new PayInfo(id, type, extra);
    }

    public String getId() {
        return productName;
    }

    public String getType() {
        return productId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getExtra() {
        return extra;
    }
}
