/*
 * Produces the nonce and the seconds time stamp that a WeChat Pay request carries.
 */
package com.lorrorex.courser.activity.pay.wxpay;

import java.util.UUID;

public class WxPayUtil {

    /**
     * 32 random hex digits.
     */
    public static String createNonceStr() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Seconds since the epoch.
     */
    public static long genTimeStamp() {
        // Integer division drops the milliseconds; for example, 5999 ms gives 5.
        return System.currentTimeMillis() / 1000;
    }
}
