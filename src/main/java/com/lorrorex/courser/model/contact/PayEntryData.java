/*
 * Describes the recharge screen: diamond unit price, help text, a failure tip, the allowed range
 * for a custom diamond amount, the payment platforms and preset recharge previews. All fields are
 * private behind accessors, and every field except pay_tips has a setter.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class PayEntryData extends ContractBase {
    private float unit_price;           // 充值钻石单价
    private String description;         // 充值说明
    private String pay_tips;            // 支付失败弹框内容
    private int recharge_lowbound;      // 自定义充值转卖的钻石数量的最小值
    private int recharge_upbound;       // 自定义充值转卖的钻石数量的最大值
    private List<PayEntryPlatItem> pay_plats;
    /**
     * Preset offers, each a recharge_num paired with its gift_num.
     */
    private List<PayEntryPreviewItem> previews;

    public PayEntryData() {
    }

    public String getDescription() {
        return this.description;
    }

    public List<PayEntryPlatItem> getPayPlats() {
        return this.pay_plats;
    }

    public String getPayTips() {
        return this.pay_tips;
    }

    public List<PayEntryPreviewItem> getPreviews() {
        return this.previews;
    }

    /**
     * Paired with getRechargeUpBound to bound a custom diamond amount; the setters store each
     * bound as given, without comparing the two.
     */
    public int getRechargeLowBound() {
        return this.recharge_lowbound;
    }

    public int getRechargeUpBound() {
        return this.recharge_upbound;
    }

    public float getUnitPrice() {
        return this.unit_price;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPayPlats(List<PayEntryPlatItem> pay_plats) {
        this.pay_plats = pay_plats;
    }

    public void setPreviews(List<PayEntryPreviewItem> previews) {
        this.previews = previews;
    }

    public void setRechargeLowBound(int recharge_lowbound) {
        this.recharge_lowbound = recharge_lowbound;
    }

    public void setRechargeUpBound(int recharge_upbound) {
        this.recharge_upbound = recharge_upbound;
    }

    public void setUnitPrice(float unit_price) {
        this.unit_price = unit_price;
    }
}
