/*
 * Holds a source string, from, and an integer, point, exposed only through plain getters and
 * setters with no checks.
 */
package com.lorrorex.courser.model.contact;

public class KnowledgeQuestionData extends ContractBase {

    private String from;
    private int point;

    public String getFrom() {
        return from;
    }

    public int getPoint() {
        return point;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setPoint(int point) {
        this.point = point;
    }

}
