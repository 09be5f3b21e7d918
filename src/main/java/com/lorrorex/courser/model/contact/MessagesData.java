/*
 * Deserialized reply for one conversation's chat history, nested as result.msgs.content, with
 * helpers that read and grow that list. addNewMessages appends unseen messages at the end, and
 * addLastMessages inserts them at the front. Both detect duplicates through Message.equals, that
 * is by msg_id, and adopt the other object's whole result when this one holds no messages yet.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

/**
 * 消息聊天内容序列化数据结构
 * 
 * 
 */
public class MessagesData extends ContractBase {
    public Result       result;

    public class Result {
        public MessagesWrapper msgs;
    }

    public class MessagesWrapper {
        public int             teacher_id;
        public List<Message>   content;
        public String          title;
        public ImageInfo       teacher_avatar_url;
    }

    public List<Message> getMessages() {
        if (result != null && result.msgs != null) {
            return result.msgs.content;
        }
        return null;
    }

    public void setMessages(List<Message> content) {
        // A null or empty list leaves result untouched, so getMessages keeps returning the earlier
        // content.
        if (content != null && content.size() != 0) {
            result = new Result();
            result.msgs = new MessagesWrapper();
            result.msgs.content = content;
        }
    }

    public int getCurrentSize() {
        return getMessages() == null ? 0 : getMessages().size();
    }

    public void clear() {
        if (getMessages() != null) {
            getMessages().clear();
        }
    }

    public void addNewMessages(MessagesData mMessageInfos) {
        if (mMessageInfos != null) {
            // When this side is empty, the other object's result is shared rather than copied, so
            // later additions here also show up in mMessageInfos.
            if (result == null || result.msgs == null || result.msgs.content == null || result.msgs.content.size() == 0) {
                result = mMessageInfos.result;
            } else if (mMessageInfos.getMessages() != null) {
                for (Message messageItem : mMessageInfos.getMessages()) {
                    if (!result.msgs.content.contains(messageItem)) {
                        result.msgs.content.add(messageItem);
                    }
                }
            }
        }
    }

    /**
     * 将拉去到的新的信息添加到旧的信息中
     * 
     * @param mMessageInfos
     */
    public void addLastMessages(MessagesData mMessageInfos) {
        if (mMessageInfos != null && mMessageInfos.getMessages() != null && mMessageInfos.getMessages().size() != 0) {
            if (result == null || result.msgs == null || result.msgs.content == null || result.msgs.content.size() == 0) {
                result = mMessageInfos.result;
            } else {
                for (Message messageItem : mMessageInfos.getMessages()) {
                    if (!result.msgs.content.contains(messageItem)) {
                        // Each unseen message goes to index 0 in turn, so incoming [a, b] ends up
                        // as b, a in front of the old content.
                        result.msgs.content.add(0, messageItem);
                    }
                }
            }
        }
    }
}
