// Stand-in for the WeChat SDK (com.tencent.mm.sdk): WeChat is not on this device, so no payment completes.
// errCode: 0 success, -1 failure, -2 cancelled by the user.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
