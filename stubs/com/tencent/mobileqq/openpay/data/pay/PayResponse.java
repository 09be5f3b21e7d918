// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay): mobile QQ is not on this device, so no payment completes.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public String serialNumber;
}
