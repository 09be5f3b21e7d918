/*
 * Carries nothing but a long Id field.
 */
package com.lorrorex.courser.model.contact;

public class QuestionStopInfo {
    public long Id;
}
