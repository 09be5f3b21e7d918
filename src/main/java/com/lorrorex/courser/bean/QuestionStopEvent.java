/*
 * Holds QuestionStopData set once through the constructor. The field is private and exposed only
 * through its getter, so it cannot be replaced later.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.QuestionStopData;

/**
 * @description 题目取消事件
 */
public class QuestionStopEvent extends BaseEvent {
    private QuestionStopData questionStopData;

    public QuestionStopEvent(QuestionStopData questionStopData) {
        this.questionStopData = questionStopData;
    }

    public QuestionStopData getQuestionStopData() {
        return questionStopData;
    }
}
