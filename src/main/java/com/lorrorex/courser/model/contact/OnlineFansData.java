/*
 * Tracks online users in two groups, represents and result, and builds allResult as their joined
 * view with represents first. addMore merges pages only into result, and it detects duplicates
 * against allResult, so a getAllResult call refreshes the lookup that addMore relies on.
 */
package com.lorrorex.courser.model.contact;

import java.util.ArrayList;
import java.util.List;

public class OnlineFansData extends ContractBase {
    public List<UserProfile> result;
    public List<UserProfile> represents;
    public int online_total;//老师，助教，经理属于represents，普通用户following，访客guest，机器人emulation，都属于result

    public List<UserProfile> allResult;

    public OnlineFansData() {
    }

    /**
     * Linear search of allResult by user_id using ==. Returns -1 for a null user, or while
     * allResult is null or empty, which holds until getAllResult has run.
     */
    private int getIndex(UserProfile user) {
        int index = -1;
        if (user != null && allResult != null && allResult.size() > 0) {
            for (int i = 0; i < allResult.size(); i++) {
                if (allResult.get(i).user_id == user.user_id) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public void addMore(OnlineFansData data) {
        if (data != null) {
            if (this.result == null || this.result.size() == 0) {
                this.result = data.result;
            } else if (data.result != null) {
                for (UserProfile user : data.result) {
                    int i = getIndex(user);
                    if (i == -1)
                        this.result.add(user);
                }
            }
        }
    }

    public void clear() {
        if (this.result != null) this.result.clear();
    }

    /**
     * Reuses one list instance, clearing and refilling it on each call, so a list returned earlier
     * changes too. For example, 2 represents and 5 result give 7 entries, with the represents at 0
     * and 1.
     */
    public List<UserProfile> getAllResult() {
        if (allResult == null) allResult = new ArrayList<UserProfile>();
        allResult.clear();
        if (represents != null) allResult.addAll(represents);
        if (result != null) allResult.addAll(result);
        return allResult;
    }

    public int getCurrentSize() {
        int size = 0;
        if (represents != null) size += represents.size();
        if (result != null) size += result.size();
        return size;
    }

    public int getTotalCount() {
        return this.online_total;
    }
}
