/*
 * Holds where to go on leaving a room: a text, a cover image, a forward target and the room's id
 * and name.
 */
package com.lorrorex.courser.model.contact;

/**
 * 退出房间的跳转结构
 */
public class ExitForwardData extends ContractBase {
    private String text;
    private ImageInfo cover;
    private String forward;
    private RoomInfo room_info;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ImageInfo getCover() {
        return cover;
    }

    public void setCover(ImageInfo cover) {
        this.cover = cover;
    }

    public String getForward() {
        return forward;
    }

    public void setForward(String forward) {
        this.forward = forward;
    }

    public RoomInfo getRoomInfo() {
        return room_info;
    }

    public void setRoomInfo(RoomInfo roomInfo) {
        this.room_info = roomInfo;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing ExitForwardData.
     */
    public class RoomInfo {
        public int room_id;
        public String room_name;
    }

}
