/*
 * Carries a QQ wallet order from pay/prepare. The constructor is private, so every order is built
 * through Builder, whose setters write into one order and return the builder for chaining. The
 * getters expose the fields a payment copies into its request.
 */
package com.lorrorex.courser.activity.pay.qqpay;

import com.lorrorex.courser.activity.pay.PayParams;

/**
 * A QQ wallet order as pay/prepare returns it; QQPayHandler copies it into the SDK's PayApi. The
 * serial number is the server's trade number, which the wallet hands back with its answer.
 */
public class QQPayOrder implements PayParams {

    private String appId;
    private String tokenId;
    private String serialNumber;
    private String pubAcc;
    private String pubAccHint;
    private String nonce;
    /**
     * Stays 0 if the builder's timeStamp is never called; every unset String field stays null.
     */
    private long timeStamp;
    private String bargainorId;
    private String sig;
    private String sigType;

    private QQPayOrder() {
    }

    public String getTokenId() {
        return tokenId;
    }

    /**
     * Returns the value given to Builder.tradeNo, which is the server's trade number.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    public String getPubAcc() {
        return pubAcc;
    }

    public String getPubAccHint() {
        return pubAccHint;
    }

    public String getNonce() {
        return nonce;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getBargainorId() {
        return bargainorId;
    }

    public String getSig() {
        return sig;
    }

    public String getSigType() {
        return sigType;
    }

    public static class Builder {

        /**
         * Each builder holds a single order, and build returns that same instance every time, so
         * setter calls made after build change an order that has already been handed out.
         */
        private final QQPayOrder order = new QQPayOrder();

        public Builder appId(String appId) {
            order.appId = appId;
            return this;
        }

        public Builder tokenId(String tokenId) {
            order.tokenId = tokenId;
            return this;
        }

        /**
         * Stores the trade number as serialNumber, the name under which getSerialNumber exposes
         * it.
         */
        public Builder tradeNo(String tradeNo) {
            order.serialNumber = tradeNo;
            return this;
        }

        public Builder pubAcc(String pubAcc) {
            order.pubAcc = pubAcc;
            return this;
        }

        public Builder pubAccHint(String pubAccHint) {
            order.pubAccHint = pubAccHint;
            return this;
        }

        public Builder nonce(String nonce) {
            order.nonce = nonce;
            return this;
        }

        public Builder timeStamp(long timeStamp) {
            order.timeStamp = timeStamp;
            return this;
        }

        public Builder bargainorId(String bargainorId) {
            order.bargainorId = bargainorId;
            return this;
        }

        /**
         * Stored as sig and read back with getSig; signType is stored the same way in sigType.
         */
        public Builder sign(String sign) {
            order.sig = sign;
            return this;
        }

        public Builder signType(String signType) {
            order.sigType = signType;
            return this;
        }

        /**
         * Nothing is validated here: any field never set stays null, or 0 for timeStamp.
         */
        public QQPayOrder build() {
            return order;
        }
    }
}
