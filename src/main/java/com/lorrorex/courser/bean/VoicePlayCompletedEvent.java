/*
 * Event signalling a finished voice playback, keyed by the given string through setEventKey.
 */
package com.lorrorex.courser.bean;

public class VoicePlayCompletedEvent extends BaseEvent {

    public static VoicePlayCompletedEvent build(String eventKey) {
        VoicePlayCompletedEvent result = new VoicePlayCompletedEvent();
        result.setEventKey(eventKey);
        return result;
    }
}
