/*
 * Holds a feedback submission: a type, the suggestion text, contact details and attached images.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

/**
 * 反馈信息
 */
public class FeedbackData {
    public int type;
    public String suggest;
    public String contact;
    public List<ImageInfo> images_url;
}
