// Stand-in for the Umeng social SDK (share and sign-in): no platform app is on this device, so sign-in and share never complete.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
