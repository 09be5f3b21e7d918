/*
 * Carries a paged list of courses, pinned live courses, a pinned video and a completion flag;
 * addMore appends later pages of videos, and getCurrentSize against getTotalCount shows how many
 * remain.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class MyTicketLessonsData extends ContractBase {
    public List<IeaguerCourse> videos;
    public int total;
    public List<IeaguerCourse> top_live;//置顶直播课 列表
    public IeaguerCourse top_video;//置顶回看视频课
    public boolean can_finish_video;//所有购买的回看都观看完成了

    public MyTicketLessonsData() {
    }

    /**
     * Only videos are merged: the incoming page's top_live, top_video, can_finish_video and total
     * are ignored. An empty local list is replaced by the incoming list object itself.
     */
    public void addMore(MyTicketLessonsData data) {
        if (data != null) {
            if (this.videos == null || this.videos.size() == 0) {
                this.videos = data.videos;
            } else {
                for (IeaguerCourse course : data.videos) {
                    if (!this.videos.contains(course)) {
                        this.videos.add(course);
                    }
                }
            }
        }
    }

    public void clear() {
        if (this.videos != null) this.videos.clear();
    }

    public int getCurrentSize() {
        return this.videos == null ? 0 : this.videos.size();
    }

    public int getTotalCount() {
        return this.total;
    }

    public List<IeaguerCourse> getVideos() {
        return this.videos;
    }
}
