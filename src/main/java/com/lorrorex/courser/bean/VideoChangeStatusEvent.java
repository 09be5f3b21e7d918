/*
 * Event addressed by an integer id, stored as its decimal string in eventKey; the one-argument
 * build leaves currentPosition at 0, and the two-argument form sets it.
 */
package com.lorrorex.courser.bean;

public class VideoChangeStatusEvent extends BaseEvent {

    public int currentPosition;

    public static VideoChangeStatusEvent build(int id){
        VideoChangeStatusEvent result = new VideoChangeStatusEvent();
        result.eventKey = String.valueOf(id);
        return result;
    }

    public static VideoChangeStatusEvent build(int id,int currentPosition) {
        VideoChangeStatusEvent result = new VideoChangeStatusEvent();
        result.eventKey = String.valueOf(id);
        result.currentPosition = currentPosition;
        return result;
    }

}
