package com.lorrorex.courser.activity.pay;

/**
 * A purchase the server refused, posted on EventBus. Like PayInfo, the product type is in
 * productId, payProductName and getType(), the product or order id in productName and getId();
 * productType is the server's status code (73, for one, closes the product page).
 */
public class PayItem {

    public final String productId;
    public final String payProductName;
    public final String productName;
    public final int productType;

    private PayItem(String id, String type, int status) {
        this.productId = type;
        this.payProductName = type;
        this.productName = id;
        this.productType = status;
    }

    public static PayItem create(String id, String type, int status) {
        return new PayItem(id, type, status);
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
}
