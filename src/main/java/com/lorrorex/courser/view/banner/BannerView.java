/*
 * Shows a banner's cover image and routes a tap on it to the matching screen. setData stores the
 * banner, loads its cover into the image found in onFinishInflate, and installs the click
 * listener. The listener is also set on attach and cleared on detach. On click, the banner id is
 * logged and its forward string picks the target: a video scheme opens a course, a teacher scheme
 * opens a teacher home, an http link opens the in-app web page, and anything else goes to the
 * generic entry router.
 */
package com.lorrorex.courser.view.banner;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorex.courser.activity.webkit.CustomWebViewActivity;
import com.lorrorex.courser.api.EventLogger;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.Banner;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.EntryItem;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.util.EntryRouter;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import org.apache.http.util.TextUtils;

public class BannerView extends LinearLayout {

    private Banner banner;
    private ImageView coverImage;

    /**
     * The branches are tested in order, so the two custom schemes are matched before the generic
     * http and router fallbacks.
     */
    private View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (banner != null) {
                EventLogger.logEvent(getContext(), "banner", "bid:" + banner.id);
            }
            try {
                // With no banner set, this read throws and the empty catch swallows it, so the
                // click does nothing beyond skipping the log.
                String forwardUrl = banner.forward;
                LogUtils.debug("BannerView", "forward---->" + forwardUrl);
                if (!TextUtils.isEmpty(forwardUrl)) {

                    if (forwardUrl.startsWith("lexuegaokao://video")) {//"lexuegaokao://video/1"
                        int courseId = parseTrailingId(forwardUrl);
                        if (courseId > 0) {
                            Course course = new Course();
                            course.video_id = courseId;
                            ActivityNavigator.openCourseDefault(getContext(), course);
                        }
                    } else if (forwardUrl.startsWith("lexuegaokao://teacher")) { //lexuegaokao://teacher/0
                        int teacherId = parseTrailingId(forwardUrl);
                        if (teacherId >= 0) {
                            Teacher teacher = new Teacher();
                            teacher.teacher_id = teacherId;
                            ActivityNavigator.openTeacherHomeAt(getContext(), teacher, 1);
                        }
                    } else if (forwardUrl.startsWith("http")) { //web link.
                        openWebPage(getContext(), forwardUrl);
                    } else {
                        // Any non-empty forward that matches none of the prefixes is wrapped in an
                        // EntryItem and resolved by EntryRouter.
                        EntryItem item = new EntryItem();
                        item.setForward(forwardUrl);
                        EntryRouter.openForward(getContext(), item);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    private int parseTrailingId(String url) {
        int id = -1;
        String[] result = url.split("[\\D]+");//"lexuegaokao://video/1"
        if (result != null && result.length > 0) {
            try {
                id = Integer.parseInt(result[result.length - 1]);
            } catch (Exception e) {
            }
        }
        return id;
    }

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void openWebPage(Context context, String url) {
        // Publishes the whole banner in the GlobalData singleton, next to the string extras added
        // below.
        GlobalData.getInstance().setSharedBanner(banner);
        Intent intent = new Intent(context, CustomWebViewActivity.class);
        intent.putExtra("BUNDLE_CUSTOM_WEBKIT_TITLE", banner.title);
        intent.putExtra("BUNDLE_CUSTOM_WEBKIT_URL", url);
        intent.putExtra("BUNDLE_BANNER_TITLE", banner.title);
        intent.putExtra("BUNDLE_BANNER_DESCRIPTION", banner.description);
        // A missing cover is passed as an empty string rather than null.
        intent.putExtra("BUNDLE_BANNER_COVER_URL", banner.cover == null ? "" : banner.cover.url);
        context.startActivity(intent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is installed again on attach, so it is active whenever the view is on
        // screen, even if it was cleared on a previous detach.
        setOnClickListener(clickListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (this != null) {
            setOnClickListener(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // coverImage stays null until inflation finishes, so setData must not run before this.
        coverImage = (ImageView) findViewById(R.id.bannerview_cover);
    }

    public void setData(Banner banner) {
        this.banner = banner;
        // Null banner, null cover and empty cover url all collapse to a null url, which the loader
        // gets with placeholder 0.
        String coverUrl = this.banner == null ? null : this.banner.cover == null ? null
                : TextUtils.isEmpty(this.banner.cover.url) ? null : this.banner.cover.url;
        ImageLoaderHelper.getInstance().displayImage(coverImage, coverUrl, 0);
        setOnClickListener(clickListener);
    }
}
