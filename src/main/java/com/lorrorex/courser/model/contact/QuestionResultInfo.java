/*
 * Holds an id, a type code and an options string kept unparsed.
 */
package com.lorrorex.courser.model.contact;

public class QuestionResultInfo {
    public long Id;
    public int type;
    public String options;
}
