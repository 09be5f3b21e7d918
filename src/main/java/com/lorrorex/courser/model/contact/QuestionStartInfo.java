/*
 * Holds an id, a type, an options string, and a number as both text and integer.
 */
package com.lorrorex.courser.model.contact;

public class QuestionStartInfo {
    public long Id;
    public int type;
    public String number;
    public String options;
    public int realnumber;
}
