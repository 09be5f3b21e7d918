/*
 * Names a product and how long its gift animation runs.
 */
package com.lorrorex.courser.model.contact;

public class GiftAnimationData {

    public int productId;
    public int animationTime; //动画时间
}
