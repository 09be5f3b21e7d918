/*
 * Holds the full detail of one live course: name, cover, prices, schedule strings, seat counts,
 * subject, description, tags, teacher, chat room, remaining time, recorded video id, ticket
 * options, status and a playback URL. Most fields are private with getter and setter pairs.
 * accept_live_ticket, live_ticket_name, live_ticket_price and total_head have getters only, and
 * download_url is a bare public field.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class LiveDetailData extends ContractBase {

    /**
     * This is the only price-type constant here; other price_type values have no named constant in
     * this class.
     */
    public static final int PRICE_TYPE_MONEY = 1; //价格是 经验值

    /**
     * These codes are numbered 1 to 4, unlike IeaguerCourse.live_status, where 2 and 3 have other
     * meanings. Compare them only with this class's live_status.
     */
    public static final int LIVE_STATUS_ENROLL = 1;//招生中
    public static final int LIVE_STATUS_LIVE = 2;// 直播中
    public static final int LIVE_STATUS_END = 3;// 已结束
    public static final int LIVE_STATUS_SEE_BACK = 4;//已结束，回看
    /**
     * Identifies the live course. It has a getter and a setter but no description, and toString
     * prints it first.
     */
    private int live_id;
    /**
     * 课程标题
     */
    private String live_name;
    /**
     * 封面URL
     */
    private ImageInfo live_cover;

    /**
     * 用户购买状态 0 未购买 1已购买
     */
    private boolean has_bought;

    /**
     * 原价
     */
    private int orig_price;

    /**
     * 直播现价
     */
    private int real_price;

    /**
     * 价格类型
     */
    private int price_type;

    /**
     * 日期
     */
    private String live_date;

    /**
     * 开始时间
     */
    private String live_start;

    /**
     * 結束時間
     */
    private String live_end;

    /**
     * 招生中显示剩余名额
     */
    private int left_head;

    /**
     * 直播课目名称
     */
    private String live_subject_name;

    /**
     * 产品订单ID
     */
    private int product_id;

    /**
     * 课程描述
     */
    private String live_description;

    /**
     * 标签
     */
    private List<TagData> live_tags;

    /**
     * 授课老师的相关资料信息
     */
    private Teacher teacher;
    /**
     * Has no description; it is an int read and written through getLiveChatRoom and
     * setLiveChatRoom.
     */
    private int live_chat_room;

    /**
     * 直播ext中剩余时间
     */
    private long live_time_left;

    /**
     * 录播视频Id
     */
    private int video_id;

    /**
     * 是否接受能量赞
     */
    private int accept_live_ticket;

    /**
     * Has only a getter, and it is the one ticket field that toString leaves out.
     */
    private String live_ticket_name;

    /**
     * 能量赞, 学习卡点数
     */
    private int live_ticket_price;

    /**
     * 总名额
     */
    private int total_head;

    /**
     * 直播课状态(直播状态)
     */
    private int live_status;

    /**
     * 播放路径, 服务端返回后会为该字段赋值
     */
    public String download_url;

    /**
     * Returns an int rather than a boolean, so callers compare it with numeric values.
     */
    public int getAcceptLiveTicket() {
        return accept_live_ticket;
    }

    public int getLeftHead() {
        return left_head;
    }

    public int getLiveChatRoom() {
        return live_chat_room;
    }

    public ImageInfo getLiveCover() {
        return live_cover;
    }

    /**
     * live_date, live_start and live_end are kept as raw strings. Nothing here parses them, so
     * callers must format or compare them themselves.
     */
    public String getLiveDate() {
        return live_date;
    }

    public String getLiveDescription() {
        return live_description;
    }

    public String getLiveEnd() {
        return live_end;
    }

    public int getLiveId() {
        return live_id;
    }

    public String getLiveName() {
        return live_name;
    }

    public String getLiveStart() {
        return live_start;
    }

    public int getLiveStatus() {
        return live_status;
    }

    public String getLiveSubjectName() {
        return live_subject_name;
    }

    public List<TagData> getLiveTags() {
        return live_tags;
    }

    public String getLiveTicketName() {
        return live_ticket_name;
    }

    public int getLiveTicketPrice() {
        return live_ticket_price;
    }

    /**
     * This is a long, unlike the other numeric fields, and this class does not fix its unit.
     */
    public long getLiveTimeLeft() {
        return live_time_left;
    }

    public int getOrigPrice() {
        return orig_price;
    }

    public int getPriceType() {
        return price_type;
    }

    public int getProductId() {
        return product_id;
    }

    public int getRealPrice() {
        return real_price;
    }

    /**
     * Returns the nested Teacher as it is held, which is null when it was never set.
     */
    public Teacher getTeacher() {
        return teacher;
    }

    public int getTotalHead() {
        return total_head;
    }

    public int getVideoId() {
        return video_id;
    }

    /**
     * The field is a boolean, although its description lists 0 and 1; those values correspond to
     * false and true here.
     */
    public boolean isHasBought() {
        return has_bought;
    }

    public void setHasBought(boolean has_bought) {
        this.has_bought = has_bought;
    }

    public void setLeftHead(int left_head) {
        this.left_head = left_head;
    }

    public void setLiveChatRoom(int live_chat_room) {
        this.live_chat_room = live_chat_room;
    }

    public void setLiveCover(ImageInfo live_cover) {
        this.live_cover = live_cover;
    }

    public void setLiveDate(String live_date) {
        this.live_date = live_date;
    }

    public void setLiveDescription(String live_description) {
        this.live_description = live_description;
    }

    public void setLiveEnd(String live_end) {
        this.live_end = live_end;
    }

    public void setLiveId(int live_id) {
        this.live_id = live_id;
    }

    public void setLiveName(String live_name) {
        this.live_name = live_name;
    }

    public void setLiveStart(String live_start) {
        this.live_start = live_start;
    }

    /**
     * Accepts any int; nothing checks it against the LIVE_STATUS constants.
     */
    public void setLiveStatus(int live_status) {
        this.live_status = live_status;
    }

    public void setLiveSubjectName(String live_subject_name) {
        this.live_subject_name = live_subject_name;
    }

    /**
     * Stores the list reference itself, so later changes to the caller's list show up here.
     */
    public void setLiveTags(List<TagData> live_tags) {
        this.live_tags = live_tags;
    }

    public void setLiveTimeLeft(long live_time_left) {
        this.live_time_left = live_time_left;
    }

    public void setOrigPrice(int orig_price) {
        this.orig_price = orig_price;
    }

    public void setPriceType(int price_type) {
        this.price_type = price_type;
    }

    public void setProductId(int product_id) {
        this.product_id = product_id;
    }

    public void setRealPrice(int real_price) {
        this.real_price = real_price;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public void setVideoId(int video_id) {
        this.video_id = video_id;
    }

    /**
     * Lists most fields in declaration order, with live_status moved after live_cover, and omits
     * live_ticket_name, total_head and download_url. live_cover is printed through
     * ImageInfo.toString as JSON.
     */
    @Override
    public String toString() {
        return "LiveDetailData{" +
                "live_id=" + live_id +
                ", live_name='" + live_name + '\'' +
                ", live_cover=" + live_cover +
                ", live_status=" + live_status +
                ", has_bought=" + has_bought +
                ", orig_price=" + orig_price +
                ", real_price=" + real_price +
                ", price_type=" + price_type +
                ", live_date='" + live_date + '\'' +
                ", live_start='" + live_start + '\'' +
                ", live_end='" + live_end + '\'' +
                ", left_head=" + left_head +
                ", live_subject_name='" + live_subject_name + '\'' +
                ", product_id=" + product_id +
                ", live_description='" + live_description + '\'' +
                ", live_tags=" + live_tags +
                ", teacher=" + teacher +
                ", live_chat_room=" + live_chat_room +
                ", live_time_left=" + live_time_left +
                ", video_id=" + video_id +
                ", accept_live_ticket=" + accept_live_ticket +
                ", live_ticket_price=" + live_ticket_price +
                '}';
    }
}
