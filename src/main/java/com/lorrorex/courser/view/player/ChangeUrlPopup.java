/*
 * Builds a popup whose content is a vertical LinearLayout. Each show() rebuilds it from the
 * LiveUrl list it was given, with one numbered row per route. The selection lives in the flags of
 * the LiveUrl objects themselves, so a pick made here changes the caller's own objects. The next
 * show() colours its rows from those same flags.
 */
package com.lorrorex.courser.view.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.LiveUrl;

import java.util.List;

/**
 * Drop-down list of a live stream's routes ("线路1", "线路2", ...), the selected one highlighted.
 * Picking a route marks it as the only selected one, closes the list and tells the listener.
 */
public class ChangeUrlPopup extends PopupWindow {

    public interface ChangeUrlListener {
        void onUrlSelected(LiveUrl liveUrl);
    }

    private final List<LiveUrl> liveUrls;
    private final LinearLayout list;
    private ChangeUrlListener listener;

    public ChangeUrlPopup(Context context, List<LiveUrl> liveUrls) {
        // The content view is created inline and cast back just below, so list is the window's own
        // content view.
        super(new LinearLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.liveUrls = liveUrls;
        list = (LinearLayout) getContentView();
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xCC000000);
        // Without a background drawable, older Android versions do not dismiss the popup when the
        // user taps outside it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnChangeUrlListener(ChangeUrlListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the routes below the anchor button.
     */
    public void show(Button anchor) {
        // Rows are cleared first, so a repeated show() does not stack duplicates and picks up any
        // change to the list.
        list.removeAllViews();
        float density = list.getResources().getDisplayMetrics().density;
        for (int i = 0; i < liveUrls.size(); i++) {
            final LiveUrl liveUrl = liveUrls.get(i);
            TextView item = new TextView(list.getContext());
            // Labels come from the position and count from 1, so index 0 shows "线路1"; nothing is
            // read from the LiveUrl for the label.
            item.setText("线路" + (i + 1));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setTextColor(liveUrl.isSelected() ? 0xFF0099FF : 0xFFFFFFFF);
            item.setGravity(Gravity.CENTER);
            item.setPadding((int) (20 * density), (int) (10 * density), (int) (20 * density), (int) (10 * density));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (LiveUrl url : liveUrls) {
                        // The comparison is by reference, so only the tapped object stays
                        // selected, even if another entry holds equal data.
                        url.setSelected(url == liveUrl);
                    }
                    dismiss();
                    if (listener != null) {
                        listener.onUrlSelected(liveUrl);
                    }
                }
            });
            list.addView(item);
        }
        showAsDropDown(anchor);
    }
}
