/*
 * Progress event for a player, keyed by the id as a string in eventKey, carrying the position and
 * optionally a VideoPlayView.PlaybackState.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.view.player.VideoPlayView;

public class VideoPlayProgressEvent extends BaseEvent {

    public int currentPosition;//当前位置
    public VideoPlayView.PlaybackState status;

    /**
     * This form leaves status null, so receivers must handle a missing playback state.
     */
    public static VideoPlayProgressEvent build(int id, int currentPosition) {
        VideoPlayProgressEvent result = new VideoPlayProgressEvent();
        result.eventKey = String.valueOf(id);
        result.currentPosition = currentPosition;
        return result;
    }

    public static VideoPlayProgressEvent build(int id, int currentPosition,
            VideoPlayView.PlaybackState state) {
        VideoPlayProgressEvent result = new VideoPlayProgressEvent();
        result.eventKey = String.valueOf(id);
        result.currentPosition = currentPosition;
        result.status = state;
        return result;
    }
}
