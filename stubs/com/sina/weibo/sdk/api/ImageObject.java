// Stand-in for the Sina Weibo SDK 3.x: the Weibo app is not on this device, so no share completes.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    private Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
