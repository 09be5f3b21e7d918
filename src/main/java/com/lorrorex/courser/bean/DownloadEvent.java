/*
 * Event reporting a download under an event key with an integer status; the fuller overload adds a
 * progress value and a file path.
 */
package com.lorrorex.courser.bean;

public class DownloadEvent extends BaseEvent {
    private int status;
    private int progress;
    private String filePath;

    /**
     * Leaves progress at 0 and filePath null, so a receiver gets those defaults from the getters.
     */
    public static DownloadEvent build(String eventKey, int status) {
        DownloadEvent event = new DownloadEvent();
        event.eventKey = eventKey;
        event.status = status;

        return event;
    }


    /**
     * Fills every field, for updates that carry progress or a finished file location.
     */
    public static DownloadEvent build(String eventKey, int status, int progress, String filePath) {
        DownloadEvent event = new DownloadEvent();
        event.eventKey = eventKey;
        event.status = status;
        event.progress = progress;
        event.filePath = filePath;
        return event;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }
}
