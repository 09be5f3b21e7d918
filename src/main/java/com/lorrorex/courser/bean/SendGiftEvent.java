/*
 * Carries one flag, read through isCanSendGift. It stays false until setCanSendGift is called.
 */
package com.lorrorex.courser.bean;

/**
 * @description 判断是否可以送礼物
 */
public class SendGiftEvent extends BaseEvent {

    private boolean isCanSendGift;

    public boolean isCanSendGift() {
        return isCanSendGift;
    }

    public void setCanSendGift(boolean canSendGift) {
        isCanSendGift = canSendGift;
    }
}
