// Stand-in for the Sina Weibo SDK 3.x: the Weibo app is not on this device, so no share completes.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
