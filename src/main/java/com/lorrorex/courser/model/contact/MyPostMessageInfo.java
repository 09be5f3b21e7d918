/*
 * Holds one page of post messages plus the server's msg_total and grows across pages: addMore
 * merges a later page into this one, and comparing getCurrentSize with getTotalCount shows how
 * many messages have not been loaded yet.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

/**
 * 消息列表
 */
public class MyPostMessageInfo extends ContractBase {
    public List<MyPostMessageData> msgs;  // 消息数据
    public int msg_total;  // 消息总数

    public MyPostMessageInfo() {

    }

    /**
     * When the local list is null or empty, data.msgs is adopted by reference, so later appends
     * also change that list. Otherwise each incoming message that contains does not find (by its
     * equals) is appended, keeping first-seen order.
     */
    public void addMore(MyPostMessageInfo data) {
        if (data != null) {
            if (this.msgs == null || this.msgs.size() == 0) {
                this.msgs = data.msgs;
            } else {
                for (MyPostMessageData message : data.msgs) {
                    if (!this.msgs.contains(message)) {
                        this.msgs.add(message);
                    }
                }
            }
        }
    }

    public void clear() {
        if (this.msgs != null) this.msgs.clear();
    }

    public int getCurrentSize() {
        return this.msgs == null ? 0 : this.msgs.size();
    }

    public int getMsgTotal() {
        return this.msg_total;
    }

    public List<MyPostMessageData> getMsgs() {
        return this.msgs;
    }

    public int getTotalCount() {
        return this.msg_total;
    }

    public void setMsgTotal(int msg_total) {
        this.msg_total = msg_total;
    }

    public void setMsgs(List<MyPostMessageData> msgs) {
        this.msgs = msgs;
    }
}
