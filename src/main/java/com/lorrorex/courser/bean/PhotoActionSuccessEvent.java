/*
 * Reports a finished album photo change: the AlbumPhotoData involved and whether it was an Add,
 * Edit or Delete. build sets both fields in one call, while the no-argument constructor leaves
 * them null.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.AlbumPhotoData;

public class PhotoActionSuccessEvent extends BaseEvent {

    public PhotoActionSuccessEvent(){
    }

    public AlbumPhotoData photoData;
    public PhotoAction action;

    public enum PhotoAction {
        Add,
        Edit,
        Delete
    }

    public static PhotoActionSuccessEvent build(AlbumPhotoData photoData, PhotoAction action) {
        PhotoActionSuccessEvent event = new PhotoActionSuccessEvent();
        event.photoData = photoData;
        event.action = action;
        return event;
    }
}
