package com.lorrorex.courser.model.contact;

/**
 * One stream address of a live class (live_urls); selected marks the one playing.
 */
public class LiveUrl {

    private String url;

    private boolean selected;

    public String getUrl() {
        return url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
