/*
 * Accumulates pages of live courses: live_count holds the reported total, while lives grows
 * through addMore.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

/**
 * 课程列表
 */
public class LiveCoursesData extends ContractBase {

    public int live_count;

    public List<LiveCourse> lives;

    /**
     * An empty list is replaced by the incoming list object. Otherwise each course is appended
     * only if contains finds no entry with the same live_id, which scans the whole list for every
     * item.
     */
    public void addMore(LiveCoursesData moreData) {
        if (moreData != null) {
            if (lives == null || lives.size() == 0) {
                lives = moreData.lives;
            } else {
                for (LiveCourse can : moreData.lives) {
                    if (lives.contains(can) == false) {
                        lives.add(can);
                    }
                }
            }
        }

    }

    public void clear() {
        if (lives != null) {
            lives.clear();
        }
    }

    public int getCurrentSize() {
        return lives == null ? 0 : lives.size();
    }

    public List<LiveCourse> getLives() {
        return lives;
    }

    public int getTotalCount() {
        return live_count;
    }

}
