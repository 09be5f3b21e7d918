// Stand-in for RongCloud IMLib 2.x's Message: one message as a client sees it. The field names are Rong's, since
// the app maps Message through Gson onto its own classes.
package io.rong.imlib.model;

public class Message {
    public enum MessageDirection { SEND, RECEIVE }

    public enum SentStatus { SENDING, FAILED, SENT }

    /** Bits of flag: 1 read, 2 listened, 4 downloaded, 8 retrieved, 16 received more than once. */
    public static class ReceivedStatus {
        private int flag;
        private boolean isRead, isListened, isDownload, isRetrieved, isMultipleReceive;

        /**
         * This stub's ReceivedStatus has no accessors, unlike IMLib's, so its decoded flags can be
         * read only by reflection such as Gson's.
         */
        public ReceivedStatus(int flag) {
            this.flag = flag;
            isRead = (flag & 1) != 0;
            isListened = (flag & 2) != 0;
            isDownload = (flag & 4) != 0;
            isRetrieved = (flag & 8) != 0;
            isMultipleReceive = (flag & 16) != 0;
        }
    }

    private String targetId;
    private Conversation.ConversationType conversationType;
    private String objectName;
    private MessageDirection messageDirection;
    private ReceivedStatus receivedStatus;
    private long receivedTime;
    private long sentTime;
    private String senderUserId;
    private SentStatus sentStatus;
    private MessageContent content;
    private int messageId;
    private String extra;

    public MessageContent getContent() { return content; }
    public void setContent(MessageContent content) { this.content = content; }
    public String getObjectName() { return objectName; }
    public void setObjectName(String objectName) { this.objectName = objectName; }
    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public long getSentTime() { return sentTime; }
    public void setSentTime(long sentTime) { this.sentTime = sentTime; }
    public MessageDirection getMessageDirection() { return messageDirection; }
    public void setMessageDirection(MessageDirection direction) { this.messageDirection = direction; }
    /**
     * Unlike IMLib's Message, this stub cannot read back the conversation type, received status,
     * received time, sender or sent status, and has neither getter nor setter for extra.
     */
    public void setConversationType(Conversation.ConversationType type) { this.conversationType = type; }
    public void setReceivedStatus(ReceivedStatus receivedStatus) { this.receivedStatus = receivedStatus; }
    public void setReceivedTime(long receivedTime) { this.receivedTime = receivedTime; }
    public void setSenderUserId(String senderUserId) { this.senderUserId = senderUserId; }
    public void setSentStatus(SentStatus sentStatus) { this.sentStatus = sentStatus; }
    public int getMessageId() { return messageId; }
    public void setMessageId(int messageId) { this.messageId = messageId; }
}
