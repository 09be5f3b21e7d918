/*
 * Holds the courses and chapters that match a search, and the size methods treat a null list as
 * empty.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class SearchResultData extends ContractBase {
    public List<Course> videos; //课程列表
    public List<CourseChapter> anchors;

    public void clear() {
        if (videos != null) {
            videos.clear();
        }
        if (anchors != null) {
            anchors.clear();
        }
    }

    /**
     * 当前列表数据个数
     */
    public int getCurrentSize() {
        // Sums both lists; e.g. 3 videos and 2 anchors give 5.
        return getVideoSize() + getAnchorSize();
    }

    public int getVideoSize() {
        return videos == null ? 0 : videos.size();
    }
    public int getAnchorSize(){
        return anchors == null? 0:anchors.size();
    }
}
