/*
 * Event carrying updated play counts for a video and a teacher; eventKey is the video id as a
 * string, so listeners can match it to one video.
 */
package com.lorrorex.courser.bean;

public class VideoWatchCountChangedEvent extends BaseEvent{

    public int videoId;
    public int watchCount;
    public int teacherId;
    public int teacherPlayTimes;

    public static VideoWatchCountChangedEvent build(int videoId, int watchCount,int teacherId,int teacherPlayTimes){
        VideoWatchCountChangedEvent result = new VideoWatchCountChangedEvent();
        result.videoId = videoId;
        result.watchCount = watchCount;
        result.eventKey = String.valueOf(videoId);
        result.teacherId = teacherId;
        result.teacherPlayTimes = teacherPlayTimes;
        return result;
    }

}
