/*
 * Mirrors a chat message: target, conversation type, direction, times, sender, send status, a
 * custom content body and a set of received-status flags.
 */
package com.lorrorex.courser.model.contact;

public class RongCloudMessage {

    public String targetId;
    public String conversationType;
    public String objectName;
    public String messageDirection;
    public ReceivedStatus receivedStatus;
    public long receivedTime;
    public long sentTime;
    public String senderUserId;
    public String sentStatus;
    public CustomizeMessage content;
    public int messageId;
    public String extra;

    /**
     * Creates an empty CustomizeMessage on first access if none is set, so this getter never
     * returns null, even after setContent(null).
     */
    public CustomizeMessage getContent() {
        if (this.content == null) {
            content = new CustomizeMessage();
        }
        return this.content;
    }

    public void setContent(CustomizeMessage content) {
        this.content = content;
    }

    class ReceivedStatus {
        public boolean isMultipleReceive;
        public int flag;
        public boolean isRetrieved;
        public boolean isDownload;
        public boolean isListened;
        public boolean isRead;
    }
}
