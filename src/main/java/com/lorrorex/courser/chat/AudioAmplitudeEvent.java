/*
 * Carries one decibel reading from the recorder's amplitude sampling to EventBus subscribers.
 */
package com.lorrorex.courser.chat;

public class AudioAmplitudeEvent {
    public static final int MAX_DECIBEL = 35;
    public int decibel;

    public AudioAmplitudeEvent(int decibel) {
        this.decibel = decibel;
    }
}
