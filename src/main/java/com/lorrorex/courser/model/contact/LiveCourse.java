/*
 * Represents one live course in a list, with price, schedule strings, seat quota, chat room,
 * product id and purchase flag in public fields. Identity is live_id alone, and
 * LiveCoursesData.addMore relies on this through List.contains to drop courses repeated across
 * pages.
 */
package com.lorrorex.courser.model.contact;

/**
 * 直播课信息
 */
public class LiveCourse extends ContractBase {

    /*
     * 实体类型-》直播课LiveCourse
     */
    public static final int ENTITY_TYPE_COURSE = 1;
    /*
     * 实体类型-》 商城产品LiveCourse
     */
    public static final int ENTITY_TYPE_SHOPMALL_PRODUCT = 4;
    public int live_id;
    public String live_name;
    public ImageInfo live_cover;
    public int live_subject_id;
    public String live_subject_name;
    public int real_price;
    public int orig_price;
    public int price_type;
    public String live_date;
    public String live_start;
    public String live_end;
    /**
     * 剩余名额
     */
    public int left_head;
    /**
     * 总名额
     */
    public int total_head;
    public int live_chat_room;

    /**
     * 产品id，可用此id购买直播课程
     */
    public int product_id;

    /**
     * 直播状态
     */
    public int live_status;

    public int video_id;

    /**
     * 直播课程是否可以使用学习券购买
     */
    public int accept_live_ticket;

    /**
     * 是否购买
     */
    public boolean has_bought;

    /**
     * Compares only live_id, so two copies with different status or prices still count as the same
     * course.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || (obj instanceof LiveCourse == false)) {
            return false;
        }
        LiveCourse cmp = (LiveCourse) obj;
        return this.live_id == cmp.live_id;
    }

    @Override
    public int hashCode() {
        return live_id;
    }

    /**
     * Adds the parent class's string after the bracketed summary.
     */
    @Override
    public String toString() {
        return "LiveCourse [live_id=" + live_id + ", live_status=" + live_status + ", live_name "
                + live_name + ", live_subject_name" + live_subject_name + "]" + super.toString();
    }
}
