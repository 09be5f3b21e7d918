package com.lorrorex.courser.activity.pay;

/**
 * The same payment as PayProtocol, under the name the recharge screen and the handlers use.
 */
public interface Payment extends PayProtocol {
}
