/*
 * Abstract base for chat message rows: setMessage stores the message and its sent flag, then calls
 * the subclass's updateContent and requests a new layout. onFinishInflate looks up the optional
 * timestamp views by id, and the timestamp setters do nothing when those views are absent. Shared
 * helpers read a duration from a message's extra JSON, format it, size a voice bubble by that
 * duration, and size an image view to fit a bitmap. The voice listener is stored here for
 * subclasses to call after they start playback.
 */
package com.lorrorex.courser.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.util.DateUtils;
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.xshchkt.R;

import io.rong.imlib.model.Message;

import java.util.Date;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public abstract class NewMessageView extends LinearLayout {
    /**
     * Null until setMessage is first called, and subclasses return early from updateContent while
     * it is null.
     */
    protected Message message;
    protected boolean isSent;
    protected TextView timestampView;
    /**
     * Always shown and hidden together with timestampView.
     */
    protected View timestampEnmityView;
    protected VoiceDataChangeListener voiceDataChangeListener;

    public NewMessageView(Context context) {
        super(context);
    }

    public NewMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void updateContent();

    /**
     * Reads the integer "duration" key from the extra JSON. Null or empty extra, malformed JSON
     * and a missing key all give 0, because optInt defaults to 0. For example, {"duration":12}
     * gives 12.
     */
    protected int parseDuration(String extra) {
        int duration = 0;
        if (!TextUtils.isEmpty(extra)) {
            try {
                duration = new JSONObject(extra).optInt("duration");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    /**
     * Returns an empty string if formatting throws, so callers can set the result as text
     * directly.
     */
    protected String formatDuration(int duration) {
        String time = "";
        try {
            time = DateUtils.formatSecondsQuote(duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * The timestamp is in epoch milliseconds because it is passed to Date(long). Zero or a
     * negative value hides both views. Nothing changes unless both views were found at inflation.
     */
    public void setTimestamp(long timestamp) {
        if (timestampView != null && timestampEnmityView != null) {
            if (timestamp > 0) {
                timestampView.setText(DateUtils.formatSmartDate(getContext(), new Date(timestamp)));
                timestampView.setVisibility(View.VISIBLE);
                timestampEnmityView.setVisibility(View.VISIBLE);
            } else {
                timestampView.setVisibility(View.GONE);
                timestampEnmityView.setVisibility(View.GONE);
            }
        }
    }

    // Width grows linearly with the duration up to 60 seconds, clamped between min and max.
    protected void setVoiceWidth(View v, int duration) {
        // The view must sit inside a RelativeLayout, or this cast throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        final int minWidth = DensityUtil.dpToPx(getContext(), 55);
        final int maxWidth = DensityUtil.dpToPx(getContext(), 250);
        // Multiplying before dividing keeps integer precision. At density 1, 30 s gives 195*30/60
        // + 55 = 97 + 55 = 152. 120 s gives 445, which is clamped to 250, and a negative duration
        // is clamped up to 55.
        int width = (maxWidth - minWidth) * duration / 60 + minWidth;
        if (width < minWidth) {
            width = minWidth;
        } else if (width > maxWidth) {
            width = maxWidth;
        }
        params.width = width;
        v.requestLayout();
    }

    protected void setScaledBitmap(ImageView v, Bitmap bitmap) {
        // If the view or bitmap is null, recycled or zero-sized, the method returns without
        // changes and the view keeps its previous image.
        if (v != null && bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0
                && bitmap.getHeight() > 0) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            final int maxWidth = DensityUtil.dpToPx(v.getContext(), 160);
            final int maxHeight = DensityUtil.dpToPx(v.getContext(), 160);
            // Only a bitmap smaller than the 160 dp box in both dimensions is scaled up to fill
            // that box, keeping its aspect ratio. At density 1, 80x40 gives a ratio of 0.5, so
            // 160x80, and 40x80 gives a ratio of 2, so 80x160. Larger bitmaps keep their own pixel
            // size.
            if (bitmap.getWidth() < maxWidth && bitmap.getHeight() < maxHeight) {
                float ratio = (float) (bitmap.getHeight()) / bitmap.getWidth();
                if (ratio >= 1) {
                    params.width = (int) (maxHeight / ratio);
                    params.height = maxHeight;
                } else {
                    params.width = maxWidth;
                    params.height = (int) (maxHeight * ratio);
                }
            } else {
                params.width = bitmap.getWidth();
                params.height = bitmap.getHeight();
            }
            v.setLayoutParams(params);
            v.setImageBitmap(bitmap);
        }
    }

    public void setMessage(Message message, boolean sent) {
        // Both fields are set before updateContent runs, because subclasses read them there.
        this.message = message;
        this.isSent = sent;
        updateContent();
        requestLayout();
    }

    /**
     * Sets a top margin of 10 dp when small is true and 20 dp otherwise. Only LinearLayout and
     * RelativeLayout params are changed; any other params type is left as it is.
     */
    public void setTimestampTopMargin(boolean small) {
        if (timestampView != null) {
            if (timestampView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) timestampView.getLayoutParams()).topMargin = DensityUtil.dpToPx(
                        getContext(), small ? 10 : 20);
            } else if (timestampView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) timestampView.getLayoutParams()).topMargin = DensityUtil
                        .dpToPx(getContext(), small ? 10 : 20);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A layout without these ids leaves the fields null. A timestamp id that is not a TextView
        // is caught here too, so in both cases setTimestamp and setTimestampTopMargin do nothing.
        try {
            timestampView = (TextView) findViewById(R.id.timestamp);
            timestampEnmityView = findViewById(R.id.timestamp_enmity);
        } catch (Exception e) {
        }
    }

    /**
     * Subclasses call this after they start playing a voice clip.
     */
    public interface VoiceDataChangeListener {
        void onVoiceDataChanged();
    }

    /**
     * Holds a single listener and replaces any earlier one; passing null clears it.
     */
    public void setOnVoiceDataChengeListener(VoiceDataChangeListener voiceDataChangeListener) {
        this.voiceDataChangeListener = voiceDataChangeListener;
    }
}
