/*
 * Records a free gift sent for a teacher and a product, with its time. Equality and hashing use
 * only teacherId and productId, so records that differ only in time count as the same.
 */
package com.lorrorex.courser.model.contact;

public class SendFreeGiftInfo {

    private int teacherId;
    private int productId;
    private long sendFreeGiftTime;

    public SendFreeGiftInfo() {

    }

    @Override
    public boolean equals(Object object) {
        if(object instanceof  SendFreeGiftInfo){
            SendFreeGiftInfo sendFreeGiftInfo = (SendFreeGiftInfo) object;
            return teacherId == sendFreeGiftInfo.getTeacherId() && productId == sendFreeGiftInfo.getProductId();
        }
        // A null argument or one of another type falls through to Object's identity check, which
        // returns false.
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals; teacherId 2 and productId 5 give 67.
        return 31 * teacherId + productId;
    }


    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public long getSendFreeGiftTime() {
        return sendFreeGiftTime;
    }

    public void setSendFreeGiftTime(long sendFreeGiftTime) {
        this.sendFreeGiftTime = sendFreeGiftTime;
    }


    @Override
    public String toString() {
        return "SendFreeGiftInfo{" +
                "teacherId=" + teacherId +
                ", productId=" + productId +
                ", sendFreeGiftTime=" + sendFreeGiftTime +
                '}';
    }
}
