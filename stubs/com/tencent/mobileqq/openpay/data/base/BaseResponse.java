// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay): mobile QQ is not on this device, so no payment completes.
// retCode: 0 success, -1 cancelled.
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseResponse {
    public int retCode;
    public String retMsg;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
