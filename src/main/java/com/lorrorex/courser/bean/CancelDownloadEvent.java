/*
 * Event naming a video by its id, with an isDel flag and an event key. The build factory sets all
 * three, and there are no setters.
 */
package com.lorrorex.courser.bean;

public class CancelDownloadEvent extends BaseEvent
{
    private boolean      isDel;
    private String      videoId;

    public static CancelDownloadEvent build(String eventKey, String id, boolean isDel)
    {
        CancelDownloadEvent event = new CancelDownloadEvent();
        event.eventKey = eventKey;
        event.isDel = isDel;
        event.videoId = id;
        return event;
    }

    public String getVideoId()
    {
        return videoId;
    }


    public boolean isDel()
    {
        return isDel;
    }

}
