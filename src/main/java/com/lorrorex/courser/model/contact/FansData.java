/*
 * Holds one page of fans plus the overall total, and merges later pages into the first.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class FansData extends ContractBase{

    public List<UserProfile> fans;
    public int total;

    public int getCurrentSize() {
        return fans == null ? 0 : fans.size();
    }

    /**
     * If nothing is held yet, the incoming list is adopted as is, so both objects share it.
     * Otherwise each incoming profile is appended unless contains finds an equal one already
     * present. total is left unchanged.
     */
    public void addMore(FansData elements) {
        if (elements != null) {
            if (fans == null || fans.size() == 0) {
                fans = elements.fans;
            } else {
                for (UserProfile userProfile : elements.fans) {
                    if (!fans.contains(userProfile)) {
                        fans.add(userProfile);
                    }
                }
            }
        }
    }

    public int getTotalCount() {
        return total;
    }

    public void clear() {
        if (fans != null)
            fans.clear();
    }

    public List<UserProfile> getUserProfiles() {
        return fans;
    }
}
