package com.lorrorex.courser.model.contact;

/**
 * One entry of a course's video_download list.
 */
public class CourseVideoDownload {

    private String url;

    public String getUrl() {
        return url;
    }
}
