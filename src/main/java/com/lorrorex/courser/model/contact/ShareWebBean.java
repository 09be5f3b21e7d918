/*
 * Holds a title, description and image URL for sharing, plus a visibility flag.
 */
package com.lorrorex.courser.model.contact;

public class ShareWebBean {
    public String title;
    public String description;
    public String imageUrl;

    public boolean isShow;
}
