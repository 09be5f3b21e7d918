/*
 * Bundles a gift, the teacher's name and how many to send. The getters and setters do no checking,
 * so sendGiftNum may hold zero or a negative value.
 */
package com.lorrorex.courser.model.contact;

public class SendGiftData {
    private GiftData giftData;
    private String teacherName;
    private int sendGiftNum;

    public GiftData getGiftData() {
        return giftData;
    }

    public void setGiftData(GiftData giftData) {
        this.giftData = giftData;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public int getSendGiftNum() {
        return sendGiftNum;
    }

    public void setSendGiftNum(int sendGiftNum) {
        this.sendGiftNum = sendGiftNum;
    }
}
