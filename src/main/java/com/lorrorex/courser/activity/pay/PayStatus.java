package com.lorrorex.courser.activity.pay;

/**
 * Outcome of a payment as the pay screens switch on it.
 */
public enum PayStatus {
    SUCCESS, FAIL, CANCEL, CONFIRMING, UNKNOWN
}
