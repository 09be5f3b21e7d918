/*
 * Opens a web page through the navigator and checks the address is extended with the app version
 * and the channel id. It then calls the page's WebViewClient.shouldOverrideUrlLoading directly
 * with the bridge links a page script would open. These links request the profile, turn on the
 * share button, follow a plain link, and open a course through the app's own scheme. Each step is
 * checked by what it leaves behind: the last URL loaded into the WebView shadow, the share
 * button's visibility, or the activity started.
 */
package com.lorrorex.courser.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.course.CourseMainActivity;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Web pages: the page is loaded with the app's version and channel, and the page's links reach the app. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void pageGetsVersionAndChannelAndItsBridgeLinksReachTheApp() throws Exception {
        AppRunner.signIn();
        Activity host = AppRunner.caller();
        ActivityNavigator.openWebPageOption(host, "活动", "http://example.org/act?id=3", false);
        Activity page = AppRunner.start(AppRunner.nextStarted());
        WebView web = (WebView) page.findViewById(R.id.custom_webview);
        String channel = CourserUtils.getChannelId(page);
        // The address already has a query (?id=3), so version and os are appended with "&".
        assertEquals("http://example.org/act?id=3&version=1.0.0&os=" + channel, shadowOf(web).getLastLoadedUrl());

        // What the page's script asks for, through links the page opens.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "data://userprofile");
        String profile = shadowOf(web).getLastLoadedUrl();
        assertTrue(profile, profile.startsWith("javascript:getUserProfile('{") && profile.contains(SignInUser.getInstance().getSessionId()));

        View share = ((HeadBar) page.findViewById(R.id.custom_webview_headbar)).getRightBtnContainer();
        // The share button stays hidden until the page sends share data with isShow true.
        assertEquals(View.GONE, share.getVisibility());
        // The shareData value is URL-encoded JSON.
        client.shouldOverrideUrlLoading(web, "share?shareData=" + android.net.Uri.encode("{\"title\":\"T\",\"description\":\"D\",\"isShow\":true}"));
        assertEquals(View.VISIBLE, share.getVisibility());

        client.shouldOverrideUrlLoading(web, "http://example.org/next");
        // A plain http link without a query is loaded in the same view with "?" before the
        // version.
        assertEquals("http://example.org/next?version=1.0.0&os=" + channel, shadowOf(web).getLastLoadedUrl());

        // A link in the app's own scheme starts the course screen for video 2 and stores that
        // course in GlobalData.
        client.shouldOverrideUrlLoading(web, "lexuegaokao://video/2");
        assertEquals(CourseMainActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
        assertEquals(2, GlobalData.getInstance().getSelectedCourse().video_id);
    }
}
