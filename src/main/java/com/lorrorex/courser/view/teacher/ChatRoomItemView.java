/*
 * Renders one chat room row: the subject name, a cover image with a default drawable, the trailer
 * text passed through StringUtils.toHalfWidth, and one of two dividers chosen by whether the row
 * is last. Child views are looked up in onFinishInflate, so setData only works on an inflated
 * instance. setData stores the room and the last-row flag and then redraws every child from them.
 */
package com.lorrorex.courser.view.teacher;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.ChatRoomInfo;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.xshchkt.R;

public class ChatRoomItemView extends RelativeLayout {

	private TextView titleView;
    private TextView trailerView;
    private ImageView coverImage;
    private View divider;
    private View longDivider;
    private ChatRoomInfo roomInfo ;
    private boolean isLast = false;
    public ChatRoomItemView(Context context) {
        super(context);
    }

    public ChatRoomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRoomItemView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    /**
     * Rebuilds every child from roomInfo and isLast; setData only calls it with a non-null room,
     * after both fields are stored.
     */
    private void updateViews() {
        /*reset views*/
        if (roomInfo == null) {
            clear();
            return;
        }
        /*update title*/
        titleView.setText(roomInfo.subject_name);
        // A null chat_cover gives a null URL, so the loader gets no address and only the
        // home_default_btn resource.
        ImageLoaderHelper.getInstance().displayImage(coverImage,roomInfo.chat_cover==null?null:roomInfo.chat_cover.url,R.drawable.home_default_btn);
        /*update sub title*/

        if (TextUtils.isEmpty(roomInfo.trailer)) {
            // An empty or null trailer is set to blank text explicitly, so text from an earlier
            // room does not stay on screen.
            trailerView.setText("");
        } else {
            trailerView.setText(StringUtils.toHalfWidth(roomInfo.trailer));
        }


        // Exactly one divider is visible: the last row shows the long divider and every other row
        // shows the short one.
        divider.setVisibility(isLast?GONE:VISIBLE);
        longDivider.setVisibility(isLast?VISIBLE:GONE);

    }

    private void clear() {
    }

    private void bindViews() {

    	titleView = (TextView) findViewById(R.id.view_chatroomitemview_sbject_name);

        coverImage = (ImageView) findViewById(R.id.view_chatroomitemview_subject_img);

        trailerView = (TextView) findViewById(R.id.view_chatroomitemview_trailer);

        divider = findViewById(R.id.view_chatroomitemview_divider);
        longDivider = findViewById(R.id.view_chatroomitemview_long_divider);

    }

    /**
     * A null room is ignored, which leaves the previous room, its last-row flag and the drawn
     * content unchanged.
     */
    public void setData(ChatRoomInfo room,boolean isLastRow) {
        if (room != null) {
        	roomInfo = room;
        	isLast = isLastRow;
            updateViews();
        }
    }

    /**
     * Children are bound here, so the fields stay null until inflation has finished and setData
     * must come after it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bindViews();

    }

}
