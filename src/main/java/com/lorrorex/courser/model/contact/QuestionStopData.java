/*
 * Pairs a name string with a QuestionStopInfo payload holding only an id.
 */
package com.lorrorex.courser.model.contact;

public class QuestionStopData {
    public String name;
    public QuestionStopInfo data;
}
