package com.lorrorex.courser.activity.pay;

/**
 * Result of a platform payment, posted on EventBus to the pay screens' onEvent(PayResult).
 * resultInfo is the platform's receipt or message, extra the trade number it reports.
 */
public class PayResult {

    private final PayStatus status;
    private final PayType type;
    private final String resultInfo;
    private final String extra;

    protected PayResult(PayStatus status, PayType type, String resultInfo, String extra) {
        this.status = status;
        this.type = type;
        this.resultInfo = resultInfo;
        this.extra = extra;
    }

    public static PayResult createBasic(PayStatus status, PayType type) {
        return new PayResult(status, type, null, null);
    }

    public static PayResult createWithResult(PayStatus status, PayType type, String resultInfo, String extra) {
        return new PayResult(status, type, resultInfo, extra);
    }

    public PayStatus getStatus() {
        return status;
    }

    public PayType getType() {
        return type;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public String getExtra() {
        return extra;
    }
}
