package com.lorrorex.courser.activity.pay;

/**
 * An order event on EventBus. create() announces a new order (product id, the server's trade number,
 * product type); createBasic() carries a platform's result, and as a PayResult it reaches the pay
 * screens' onEvent(PayResult). An order event has no status, which those handlers skip.
 */
public class PayEvent extends PayResult {

    public String payProductId;
    public String payOrderId;
    public String payProductName;

    private PayEvent(PayStatus status, PayType type) {
        super(status, type, null, null);
    }

    public static PayEvent create(String productId, String orderId, String productType) {
        PayEvent event = new PayEvent(null, null);
        event.payProductId = productId;
        event.payOrderId = orderId;
        event.payProductName = productType;
        return event;
    }

    public static PayEvent createBasic(PayStatus status, PayType type) {
        return new PayEvent(status, type);
    }
}
