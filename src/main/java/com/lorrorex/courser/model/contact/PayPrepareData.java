/*
 * Carries the server's pre-payment order that the client needs to start a payment: trade number,
 * signatures and nonces, notify address, timeout and a raw parameter string. The fields are public
 * and are also exposed through getters; params is the only one with a setter.
 */
package com.lorrorex.courser.model.contact;

import com.google.gson.annotations.SerializedName;

public class PayPrepareData extends ContractBase {
    public String server_trade_no;//服务端订单号
    public String pay_time;//订单生成的时间戳
    public String notify_url;//预支付通知地址
    public String body;//支付宝的body描述
    public String subject;//支付宝的title
    public String prepay_id;//服务端的预支付id
    public String nonce_str;//服务端的预支付随机串
    /**
     * The JSON key is package, which is a Java keyword, so the field takes another name and this
     * annotation maps the key onto it.
     */
    @SerializedName("package")
    public String package_sign;//服务端的Package签名
    public String pay_type;//支付类型 1，支付宝服务端生成订单；2，微信服务端生成订单
    //生成支付订单
    public String params;//支付宝的参数
    //验证支付状态
    public String trade_sign;//需要上传到服务端验证支付成功的参数
    //支付状态下轮询超时间隔
    public String pay_timeout;//支付超时
    /**
     * Most of these annotations repeat the field's own name; for bargainorId and tokenId they map
     * the snake_case keys bargainor_id and token_id onto camelCase fields.
     */
    @SerializedName("app_id")
    public String app_id;
    @SerializedName("nonce")
    public String nonce;
    @SerializedName("pub_acc")
    public String pub_acc;
    @SerializedName("bargainor_id")
    public String bargainorId;
    @SerializedName("sign_type")
    public String sign_type;
    @SerializedName("token_id")
    public String tokenId;
    @SerializedName("app_key")
    public String app_key;

    public PayPrepareData() {
    }

    public String getAppid() {
        return this.app_id;
    }

    public String getAppkey() {
        return this.app_key;
    }

    public String getBargainorId() {
        return this.bargainorId;
    }

    public String getBody() {
        return this.body;
    }

    public String getNonce() {
        return this.nonce;
    }

    public String getNonceStr() {
        return this.nonce_str;
    }

    public String getNotifyURL() {
        return this.notify_url;
    }

    public String getPackageSign() {
        return this.package_sign;
    }

    public String getParams() {
        return this.params;
    }

    /**
     * pay_time and pay_timeout are kept as the strings received, so a caller must parse them
     * before doing any arithmetic.
     */
    public String getPayTime() {
        return this.pay_time;
    }

    public String getPayTimeout() {
        return this.pay_timeout;
    }

    public String getPayType() {
        return this.pay_type;
    }

    public String getPrepayID() {
        return this.prepay_id;
    }

    public String getPub_acc() {
        return this.pub_acc;
    }

    public String getServerTradeNO() {
        return this.server_trade_no;
    }

    public String getSignType() {
        return this.sign_type;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getTokenId() {
        return this.tokenId;
    }

    public String getTradeSign() {
        return this.trade_sign;
    }

    /**
     * Lets params be replaced after parsing.
     */
    public void setParams(String params) {
        this.params = params;
    }

}
