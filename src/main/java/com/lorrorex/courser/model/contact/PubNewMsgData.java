/*
 * Carries a message count and a flag for whether new messages exist, both returned as received.
 */
package com.lorrorex.courser.model.contact;

public class PubNewMsgData extends ContractBase {
    public int msg_total;
    public boolean has_new_msg;

    public int getMessageTotal() {
        return msg_total;
    }

    public boolean hasNewMsg() {
        return has_new_msg;
    }
}
