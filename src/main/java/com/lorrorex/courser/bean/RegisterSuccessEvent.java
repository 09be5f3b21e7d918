/*
 * Empty event with an explicit public no-argument constructor and no fields.
 */
package com.lorrorex.courser.bean;

public class RegisterSuccessEvent extends BaseEvent {

    public RegisterSuccessEvent() {

    }
}
