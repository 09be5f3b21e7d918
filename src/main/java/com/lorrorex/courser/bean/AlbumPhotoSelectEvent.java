/*
 * Event carrying a list of photo path strings under an event key, plus a selectUploadType flag.
 */
package com.lorrorex.courser.bean;

import java.util.List;

public class AlbumPhotoSelectEvent extends BaseEvent{
    public List<String> photos;
    /**
     * Stays false unless the three-argument build overload sets it.
     */
    public boolean selectUploadType = false;

    public static AlbumPhotoSelectEvent build(String eventKey, List<String> photos){
        AlbumPhotoSelectEvent event = new AlbumPhotoSelectEvent();
        event.eventKey = eventKey;
        event.photos = photos;
        return event;
    }

    /**
     * Same as the two-argument factory, but it also records selectUploadType.
     */
    public static AlbumPhotoSelectEvent build(String eventKey, List<String> photos,boolean selectUploadType){
        AlbumPhotoSelectEvent event = new AlbumPhotoSelectEvent();
        event.eventKey = eventKey;
        event.photos = photos;
        event.selectUploadType = selectUploadType;
        return event;
    }
}
