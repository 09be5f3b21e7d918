/*
 * Event reporting a new playback position for the item whose integer id becomes the string
 * eventKey, so id 7 gives "7".
 */
package com.lorrorex.courser.bean;

public class VideoPlayChangeProgressEvent extends BaseEvent {

    public int currentPosition;

    public static VideoPlayChangeProgressEvent build(int id, int currentPosition) {
        VideoPlayChangeProgressEvent result = new VideoPlayChangeProgressEvent();
        result.eventKey = String.valueOf(id);
        result.currentPosition = currentPosition;
        return result;
    }

}
