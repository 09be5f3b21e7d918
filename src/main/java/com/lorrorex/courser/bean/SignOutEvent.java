/*
 * No fields or factory; the type itself is the signal.
 */
package com.lorrorex.courser.bean;

public class SignOutEvent extends BaseEvent {
}
