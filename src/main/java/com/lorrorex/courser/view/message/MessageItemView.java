/*
 * Renders one row of a message list: sender avatar, a formatted time, a title, a content preview
 * and an unread-count badge. Child views are looked up in onFinishInflate, so the class must be
 * inflated from a layout that already contains them. Callers use bind for each row and setDivider
 * to pick the divider style. The badge is created on the first positive count and reused
 * afterwards.
 */
package com.lorrorex.courser.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.Message;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DateUtils;
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.view.widget.BadgeView;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.xshchkt.R;

/**
 * Description: 单个消息条目
 */
public class MessageItemView extends RelativeLayout {

    private CircularImage avatarView;
    private TextView timeText;
    private TextView titleText;
    private TextView contentText;
    private BadgeView badgeView;
    private View shortDivider; //短分隔线
    private View fullDivider; //长分隔线

    public MessageItemView(Context context) {
        super(context);
    }

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Anchor the badge is attached to when it is first created.
     */
    private View avatarContainer;
    private void initViews(){
        avatarContainer = findViewById(R.id.messageitemview_avatar_container);
        avatarView = (CircularImage) findViewById(R.id.messageitemview_avatar);
        timeText = (TextView) findViewById(R.id.messageitemview_time);
        titleText = (TextView) findViewById(R.id.messageitemview_title);
        contentText = (TextView) findViewById(R.id.messageitemview_content);
        shortDivider = findViewById(R.id.messageitemview_line_divider_short);
        fullDivider = findViewById(R.id.messageitemview_line_divider_full);
    }

    public void hideBadge(){
        if(badgeView != null)
            badgeView.setVisibility(GONE);
    }
    public void bind(Message message, int newMessageCount, String title, int index, String avatarUrl){
        // A zero or negative count hides any existing badge.
        if(newMessageCount > 0){
            setNewMessageCount(newMessageCount);
        }else{
            hideBadge();
        }

        //显示头像
        ImageLoaderHelper.getInstance().displayImage(avatarView, avatarUrl, CourserUtils.getNoAvatarRes(), CourserUtils.getDefaultAvatarBySex());

        // With a null message, the time, content and title keep their previous text.
        if(message != null) {
            // create_time is in seconds and is converted to a date before formatting.
            timeText.setText(DateUtils.formatSmartDate(getContext(), DateUtils.secondsToDate(message.create_time)));

            // Text messages show their content and voice messages a fixed voice label; every other
            // type falls back to the picture label.
            contentText.setText(message.getType() == Message.Type.TXT ? message.msg_content :
                    message.getType() == Message.Type.VOICE ? getContext().getString(R.string.show_text_voice) :
                            getContext().getString(R.string.show_text_picture));
            titleText.setText(title);
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setDivider(boolean first){
        // The first row gets the full-width divider and the other rows the short one, so exactly
        // one of the two is visible.
        fullDivider.setVisibility(first ? VISIBLE : GONE);
        shortDivider.setVisibility(first ? GONE : VISIBLE);
    }

    public void setNewMessageCount(int newCount){
        // Created once per row and attached to the avatar container with position 2, a 12dp margin
        // and text size 12; later calls only change the text.
        if(badgeView == null) {
            badgeView = new BadgeView(getContext(), avatarContainer);
            badgeView.setBadgePosition(2);
            badgeView.setBadgeMargin(DensityUtil.dip2px(getContext(), 12));
            badgeView.setTextSize(12.0F);
        }
        badgeView.setText(newCount + "");
        // show runs on every call, so a badge hidden by hideBadge reappears on the next positive
        // count.
        badgeView.show();
    }
}
