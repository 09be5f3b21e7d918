/*
 * Accumulates a gift ranking of users across page loads. addMore merges each new page into users
 * and uses getIndex to skip any user whose user_id is already present. getUsers creates the list
 * lazily, so getCurrentSize never sees null.
 */
package com.lorrorex.courser.model.contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物排行
 */
public class GiftRankUserData extends ContractBase {

    private List<UserProfile> users;


    /**
     * Scans the list linearly and compares user_id with ==. It returns -1 for a null user or for a
     * missing or empty list.
     */
    private int getIndex(UserProfile user) {
        if (user == null || users == null || users.size() <= 0) {
            return -1;
        } else {
            for (int i = 0; i < users.size(); i++) {
                UserProfile ele = users.get(i);
                if (ele.user_id == user.user_id) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * If the current list is empty, the incoming list object itself is adopted, so both instances
     * then share it. Otherwise, for example, ids [1,2] merged with [2,3] give [1,2,3].
     */
    public void addMore(GiftRankUserData moreData) {
        if (moreData != null) {
            if (this.users == null || this.users.size() == 0) {
                this.users = moreData.users;
            } else {
                for (UserProfile userProfile : moreData.users) {
                    int index = getIndex(userProfile);
                    if (index == -1) {
                        this.users.add(userProfile);
                    }
                }
            }
        }
    }

    public void clear() {
        if (users != null) {
            users.clear();
        }
    }

    public int getCurrentSize() {
        return getUsers().size();
    }


    public UserProfile getUserProfile(int index) {
        return (users != null && index < users.size()) ? users.get(index) : null;
    }

    public List<UserProfile> getUsers() {
        if (users == null) {
            users = new ArrayList<UserProfile>();
        }
        return users;
    }
}
