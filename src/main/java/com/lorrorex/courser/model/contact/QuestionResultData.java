/*
 * Pairs a name string with a QuestionResultInfo payload of id, type and options.
 */
package com.lorrorex.courser.model.contact;

public class QuestionResultData {
    public String name;
    public QuestionResultInfo data;
}
