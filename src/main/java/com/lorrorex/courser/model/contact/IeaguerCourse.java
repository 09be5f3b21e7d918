/*
 * Describes one course entry that may be a live or a recorded video, identified by video_id.
 * Pricing, enrollment quota, live-status codes and learning progress are held in public fields.
 * equals, hashCode and toString all key off video_id.
 */
package com.lorrorex.courser.model.contact;

/**
 * 直播课包含录播课
 */
public class IeaguerCourse extends ContractBase {

    /*
     * 实体类型->课程LiveCourse
     */
    public static final int ENTITY_TYPE_COURSE = 1;
    /*
     * 实体类型-> 商城产品LiveCourse
     */
    public static final int ENTITY_TYPE_SHOPMALL_PRODUCT = 4;

    /**
     * The only identity key used by equals and hashCode.
     */
    public int video_id;     //视频直播ID

    public String video_title;      //标题

    public int teacher_id;   //老师ID

    public String teacher_name;   //老师姓名

    public ImageInfo video_cover;   //封面

    public int update_time;   // 直播日期

    /**
     * 录播才生效
     */
    public int learned_users;   // 学习人数

    /**
     * 招生中-1
     * 预告-2
     * 直播-3
     * 结束-4
     * 回看-5
     * 打包-6
     */
    public int live_status;

    /**
     * 招生中显示剩余名额
     */
    public int left_head;

    /**
     * 招生中显示总名额
     */
    public int total_head;

    public String live_start;

    /**
     * 直播中
     */
    public int watcher_count;

    public String live_end;

    /**
     * 直播类型(1-直播课，2-录播课)
     */
    public int video_type;

    /**
     * 是否录播
     */
    public boolean is_live;

    /**
     * 是否已购买
     */
    public boolean bought;

    /**
     * 是否已观看
     */
    public boolean watched;

    /**
     * 学科ID
     */
    public int video_subject;

    /**
     * 1 是最热课程
     */
    public boolean is_best;

    /**
     * 1 是折扣课程
     */
    public boolean is_discount;
    /**
     * 直播日期，用于是否显示 “完结”
     */
    public String live_date;

    /**
     * 视频时长
     */
    public int video_rate;

    /**
     * 招生中显示原价（直播课）
     */
    public int orig_price;

    /**
     * 直播可获取真实价格
     */
    public int real_diamond_price;

    /**
     * 直播可获取跳转价格
     */
    public int diamond_price;


    /**
     * 录播才使用
     */
    public int beyond_users_rate;

    public int learn_progress;   //学习进度

    /**
     * 录播才使用
     */
    public int video_price;

    public int lesson_to_flag;     //关联课程 0 : 没有关联  其他 : 关联的课程目录里面的课程id

    public int expiration_time;

    /**
     * Two courses are equal when their video_id matches, whatever their other fields hold. A null
     * object or an object that is not an IeaguerCourse is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || (obj instanceof IeaguerCourse == false)) {
            return false;
        }
        IeaguerCourse cmp = (IeaguerCourse) obj;
        return this.video_id == cmp.video_id;
    }

    /**
     * Returns video_id directly, which keeps it consistent with equals, so courses with the same
     * id collapse into one entry in a HashSet.
     */
    @Override
    public int hashCode() {
        return video_id;
    }

    /**
     * Uses live-course labels for video fields: the live_id label shows video_id, live_name shows
     * video_title and live_subject_name shows the numeric video_subject. The parent class's string
     * follows.
     */
    @Override
    public String toString() {
        return "LiveCourse [live_id=" + video_id + ", live_status=" + live_status
                + ", live_name " + video_title + ", live_subject_name" + video_subject + "]"
                + super.toString();
    }
}
