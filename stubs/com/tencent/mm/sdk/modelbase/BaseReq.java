// Stand-in for the WeChat SDK (com.tencent.mm.sdk): WeChat is not on this device, so no payment completes.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
