/*
 * Holds QuestionStartData set once through the constructor. The field is private and has only a
 * getter, so the payload cannot be replaced after creation.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.QuestionStartData;

/**
 * @description 题目开始事件
 */
public class QuestionStartEvent extends BaseEvent {
    private QuestionStartData questionStartData;

    public QuestionStartEvent(QuestionStartData questionStartData) {
        this.questionStartData = questionStartData;
    }

    public QuestionStartData getQuestionStartData() {
        return questionStartData;
    }
}
