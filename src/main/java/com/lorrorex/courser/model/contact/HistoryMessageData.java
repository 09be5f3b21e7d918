/*
 * Collects chat history pages into result and keeps totle as a running count. Each addMore appends
 * without removing duplicates and adds the appended size to totle, so totle 20 plus a 10-message
 * page gives 30.
 */
package com.lorrorex.courser.model.contact;

import com.lorrorex.courser.chat.data.ChatBodyInfo;

import java.util.ArrayList;
import java.util.List;

public class HistoryMessageData  extends ContractBase {
    private int totle;
    public List<ChatBodyInfo> result;


    public void addMore(HistoryMessageData msg) {
        if (msg != null && msg.result != null) {
            if (this.result == null) {
                this.result=new ArrayList<ChatBodyInfo>();
            }
            this.result.addAll(msg.result);
            this.totle+=msg.result.size();
        }
    }

    /**
     * Skips null or empty lists and creates result on first use.
     */
    public void addMore(List<ChatBodyInfo> result) {
        if (result != null && result.size() != 0) {
            if (this.result == null) {
                this.result=new ArrayList<ChatBodyInfo>();
            }
            this.result.addAll(result);
            this.totle+=result.size();
        }
    }

    /**
     * Empties result but leaves totle untouched, so getTotalCount still reports the earlier count.
     */
    public void clear() {
        if (result != null) {
            result.clear();
        }
    }

    public int getCurrentSize() {
        return result == null ? 0 : result.size();
    }

    public List<ChatBodyInfo> getResult() {
        return result;
    }

    public int getTotalCount() {
        return totle;
    }
}
