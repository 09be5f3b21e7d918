// Stand-in for the WeChat SDK (com.tencent.mm.sdk): WeChat is not on this device, so no payment completes.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
