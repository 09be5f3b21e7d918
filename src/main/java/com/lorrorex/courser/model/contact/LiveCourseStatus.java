/*
 * Pairs a numeric status id with its display name as one filter option in LiveCourseFilter; the
 * accessors only read or assign fields.
 */
package com.lorrorex.courser.model.contact;

public class LiveCourseStatus {
    private int status_id;
    private String status_name;

    public int getStatusId() {
        return status_id;
    }

    public String getStatusName() {
        return status_name;
    }

    public void setStatusId(int status_id) {
        this.status_id = status_id;
    }


    public void setStatusName(String status_name) {
        this.status_name = status_name;
    }
}
