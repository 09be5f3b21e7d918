package com.lorrorex.courser.activity.pay;

import com.lorrorex.courser.model.contact.PayEntryPlatItem;

/**
 * Payment platforms. The code is the server's plat_id (pay/entry, pay/prepare "type"); Account, the
 * balance payment that never reaches a platform, takes 3, the one id the platform list leaves free.
 */
public enum PayType {
    AliPay(PayEntryPlatItem.PLAT_ID_ALI_PAY),
    WxPay(PayEntryPlatItem.PLAT_ID_WX_PAY),
    Account(3),
    QQWallet(PayEntryPlatItem.PLAT_ID_QQ_PAY),
    ParentPay(PayEntryPlatItem.PLAT_ID_OTHER_PAYMENT);

    private final int code;

    PayType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for a code that names no platform.
     */
    public static PayType fromCode(int code) {
        for (PayType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
