/*
 * Holds QuestionResultData set once through the constructor. The field is private and has only a
 * getter, so the payload cannot be replaced after creation.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.QuestionResultData;

/**
 * @description 答题结果事件
 */
public class QuestionResultEvent extends BaseEvent {
    private QuestionResultData questionResultData;

    public QuestionResultEvent(QuestionResultData questionResultData) {
        this.questionResultData = questionResultData;
    }

    public QuestionResultData getQuestionResultData() {
        return questionResultData;
    }
}
