package com.lorrorex.courser.activity.pay;

/**
 * A platform payment. It answers by posting a PayResult on EventBus.
 */
public interface PayProtocol {

    void pay(PayParams payParams);

    boolean isPolling();

    String getExtra();

    boolean isAvailable();
}
