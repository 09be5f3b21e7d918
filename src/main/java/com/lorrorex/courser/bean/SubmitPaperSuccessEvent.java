/*
 * Carries only an eventKey, which build writes into the field inherited from BaseEvent.
 */
package com.lorrorex.courser.bean;

/**
 * @description 提交试卷成功事件
 */
public class SubmitPaperSuccessEvent extends BaseEvent {

    public static SubmitPaperSuccessEvent build(String eventKey) {
        SubmitPaperSuccessEvent event = new SubmitPaperSuccessEvent();
        event.eventKey = eventKey;
        return event;
    }
}
