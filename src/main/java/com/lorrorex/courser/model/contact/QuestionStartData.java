/*
 * Pairs a name string with the QuestionStartInfo payload it carries.
 */
package com.lorrorex.courser.model.contact;

public class QuestionStartData {
    public String name;
    public QuestionStartInfo data;
}
