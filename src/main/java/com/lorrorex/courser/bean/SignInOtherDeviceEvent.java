/*
 * Carries only an eventKey, which build writes into the field inherited from BaseEvent.
 */
package com.lorrorex.courser.bean;

/**
 * @description 用户帐号在其它设备登录事件
 */
public class SignInOtherDeviceEvent extends BaseEvent {

    public static SignInOtherDeviceEvent build(String eventKey) {
        SignInOtherDeviceEvent event = new SignInOtherDeviceEvent();
        event.eventKey = eventKey;
        return event;
    }
}
