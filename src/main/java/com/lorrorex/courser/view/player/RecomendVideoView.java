/*
 * Builds its whole view tree in code: a dark clickable layer with one centred row. The row holds a
 * replay pill and a column with the cover and title. videoId is the only state that decides
 * whether a recommendation exists. update() stores it and shows or hides the column, and the
 * column's click handler checks it again before reporting. setFullScreen only resizes the cover
 * and limits the title width, so it can be called at any time after construction.
 */
package com.lorrorex.courser.view.player;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.util.ImageLoaderHelper;

/**
 * Overlay shown when a video ends: a replay button and the recommended next video (cover and
 * title). A tap on either goes to the listener. Nothing is recommended until update() gets a
 * video id above 0.
 */
public class RecomendVideoView extends RelativeLayout {

    public interface RecommendListener {
        void onReplay();

        void onCourseSelected(int courseId);
    }

    private final ImageView coverView;
    private final TextView titleView;
    private final View recommendContainer;
    private RecommendListener listener;
    /**
     * Starts at -1, so nothing counts as recommended before the first update().
     */
    private int videoId = -1;

    public RecomendVideoView(Context context) {
        this(context, null);
    }

    public RecomendVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecomendVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0xCC000000);
        // Being clickable, the layer takes taps on its empty area, so they do not pass to the
        // views underneath.
        setClickable(true);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowParams.addRule(CENTER_IN_PARENT);
        addView(row, rowParams);

        TextView replayButton = new TextView(context);
        replayButton.setText("重播");
        replayButton.setTextColor(0xFFFFFFFF);
        replayButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        replayButton.setGravity(Gravity.CENTER);
        replayButton.setPadding(dp(16), dp(8), dp(16), dp(8));
        GradientDrawable outline = new GradientDrawable();
        outline.setCornerRadius(dp(16));
        outline.setStroke(dp(1), 0xFFFFFFFF);
        replayButton.setBackgroundDrawable(outline);
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplay();
                }
            }
        });
        row.addView(replayButton);

        LinearLayout recommend = new LinearLayout(context);
        recommend.setOrientation(LinearLayout.VERTICAL);
        recommend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is checked again when tapped, so an id of 0 or below is never reported to
                // the listener.
                if (listener != null && isRecommendAvailable()) {
                    listener.onCourseSelected(videoId);
                }
            }
        });
        LinearLayout.LayoutParams recommendParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        recommendParams.leftMargin = dp(24);
        row.addView(recommend, recommendParams);
        // Kept so that update() can hide the whole column, cover and title together.
        recommendContainer = recommend;

        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setBackgroundColor(0xFF333333);
        recommend.addView(coverView);
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setSingleLine(true);
        recommend.addView(titleView);

        setFullScreen(false);
        // The view starts with an empty title and the column hidden, because -1 fails
        // isRecommendAvailable.
        update(-1, null, null);
    }

    private int dp(int value) {
        // The result is truncated toward zero. At density 1.5, dp(1) gives 1 and dp(16) gives 24.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setListener(RecommendListener listener) {
        this.listener = listener;
    }

    /**
     * @param videoId id of the recommended video, -1 for none
     * @param title its title
     * @param coverUrl its cover image
     */
    public void update(int videoId, String title, String coverUrl) {
        this.videoId = videoId;
        // The title is set even when there is no recommendation; the column is hidden in that case
        // anyway.
        titleView.setText(title);
        // The cover is only loaded for ids above 0. For other ids, the view keeps whatever image
        // it last showed, inside the hidden column.
        if (isRecommendAvailable()) {
            ImageLoaderHelper.getInstance().displayImage(coverView, coverUrl, 0);
        }
        recommendContainer.setVisibility(isRecommendAvailable() ? VISIBLE : GONE);
    }

    public boolean isRecommendAvailable() {
        // An id of 0 means no recommendation, just like -1.
        return videoId > 0;
    }

    /**
     * The cover is 160 dp wide in the small player and 240 dp in full screen, at 16:9.
     */
    public void setFullScreen(boolean fullScreen) {
        int width = dp(fullScreen ? 240 : 160);
        // The height is width * 9 / 16 in integer maths. At density 2, the small player's 160 dp
        // gives a 320 px wide, 180 px high cover.
        coverView.setLayoutParams(new LinearLayout.LayoutParams(width, width * 9 / 16));
        titleView.setMaxWidth(width);
    }
}
