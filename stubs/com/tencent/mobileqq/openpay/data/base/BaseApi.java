// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay): mobile QQ is not on this device, so no payment completes.
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseApi {
    public abstract boolean checkParams();
}
