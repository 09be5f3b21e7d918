/*
 * Fills one fan row from a UserProfile: the avatar, the name with a gender icon drawn to its
 * right, the admin role label, province and city, school, and a formatted contribution value. The
 * caller passes flags that choose which dividers show and whether the teacher/admin layout is
 * used. Children are bound in onFinishInflate. setData then applies everything in one pass and
 * skips null profiles, and setDivider can switch the bottom dividers afterwards.
 */
package com.lorrorex.courser.view.teacher;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.view.widget.BadgeView;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.xshchkt.R;

public class FansItemView extends LinearLayout {

    private CircularImage avatar;
    private TextView titleView;
    private TextView timeView;
    private TextView contentView;
    private TextView content1View;
    private TextView content2View;

    private TextView contributionValue;

    private ImageView rankImage;
    private View contributionContent;
    /*user role*/
    private BadgeView badgeView;

    private TextView roleTitle;
    private View shortDivider;

    private View fullDivider;

    private View topFullDivider;

    private UserProfile userProfile;

    /**
     * Five rank drawables, for contribution rank indices 0 to 4.
     */
    private int[] rankIcons = {R.drawable.fans_contribution_list1,
            R.drawable.fans_contribution_list2,
            R.drawable.fans_contribution_list3,
            R.drawable.fans_contribution_list4,
            R.drawable.fans_contribution_list5

    };


    /**
     * Any index outside 0 to 4 falls back to the first icon. For example, 2 gives list3, while 5
     * or -1 gives list1.
     */
    private int getRankIcon(int index) {
        return index >= 0 && index < rankIcons.length ? rankIcons[index] : rankIcons[0];

    }

    public FansItemView(Context context) {
        super(context);
    }

    public FansItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FansItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void bindViews() {

        avatarContainer = findViewById(R.id.messageitemview_avatar_container);
        avatar = (CircularImage) findViewById(R.id.messageitemview_avatar);

        timeView = (TextView) findViewById(R.id.messageitemview_time);

        titleView = (TextView) findViewById(R.id.messageitemview_title);

        contentView = (TextView) findViewById(R.id.messageitemview_content);

        shortDivider = findViewById(R.id.messageitemview_line_divider_short);

        fullDivider = findViewById(R.id.messageitemview_line_divider_full);

        content1View = (TextView) findViewById(R.id.messageitemview_content_1);

        content2View = (TextView) findViewById(R.id.messageitemview_content_2);

        contributionValue = (TextView) findViewById(R.id.contribution_value_text);
        rankImage = (ImageView) findViewById(R.id.contribition_rank_imageview);

        roleTitle = (TextView) findViewById(R.id.messageitemview_role_title);

        topFullDivider = findViewById(R.id.messageitemview_line_top_full);
        contributionContent = findViewById(R.id.contribution_content);
        fansContentContainer = findViewById(R.id.messageitemview_fans_content_container);

        avatar.setEnableTouch(false);

    }

    private View avatarContainer;
    private View fansContentContainer;

    /**
     * In the divider flags, isTopFullDivider shows the top full divider and always hides the short
     * one. Otherwise isTop hides the short divider, and in both modes isFull shows the full bottom
     * divider. isTeacherOrAdmin shows the contribution block and sets the content height.
     */
    public void setData(UserProfile profile, boolean isTop, boolean isFull, boolean isTopFullDivider, boolean isTeacherOrAdmin) {
        if (profile != null) {

            userProfile = profile;

            String headerUrl = profile.user_icon == null ? "" : profile.user_icon.url;
            /*update header image*/
            ImageLoaderHelper.getInstance().displayImage(avatar, headerUrl, CourserUtils.getNoAvatarRes(), CourserUtils.getDefaultAvatarRes(userProfile.sex));

            /*update gender icon*/
            int genderIconRes;
            // The same sex mapping as the detail card: 0 is the boy icon, 1 the girl icon, and
            // anything else the unknown icon.
            switch (profile.sex) {
                case 0:// 男
                    genderIconRes = R.drawable.sex_boy_icon;
                    break;
                case 1:// 女
                    genderIconRes = R.drawable.sex_girl_icon;
                    break;
                default:
                    genderIconRes = R.drawable.sex_unknow_icon;
                    break;
            }

            /*update name*/
            String name = TextUtils.isEmpty(profile.user_name) ? profile.name : profile.user_name;
            // The name falls back from user_name to name and then to the default string. The
            // gender icon is attached afterwards as the name's right-hand compound drawable, where
            // the zeros mean no drawable on the other sides. roleTitle is passed as both views to
            // updateAdminLabel.
            titleView.setText(TextUtils.isEmpty(name) ? getContext().getString(R.string.defult_user_name) : name);

            /*update gender icon*/
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, genderIconRes, 0);

            /*update admin role*/
            CourserUtils.updateAdminLabel(roleTitle, roleTitle, GlobalData.getInstance().getChatroomTeacherList(), profile);

            /*update content*/
            if (TextUtils.isEmpty(profile.province)) {
                // The city is shown only alongside a province; an empty province hides both views
                // even when city has a value.
                contentView.setVisibility(View.GONE);
                content1View.setVisibility(View.GONE);

            } else {
                contentView.setText(profile.province);
                content1View.setText(profile.city);

                contentView.setVisibility(View.VISIBLE);
                content1View.setVisibility(View.VISIBLE);


            }

            content2View.setText(TextUtils.isEmpty(profile.school) ?
                    getContext().getString(R.string.mylexuefragment_not_set) : profile.school);

            // Concatenating with an empty string turns formatCount's result into text, whatever
            // type it returns.
            contributionValue.setText("" + CourserUtils.formatCount(profile.contribute));
            if (isTopFullDivider) {
                topFullDivider.setVisibility(VISIBLE);
                shortDivider.setVisibility(GONE);

                fullDivider.setVisibility(isFull ? VISIBLE : GONE);
            } else {
                shortDivider.setVisibility(isTop ? GONE : VISIBLE);
                fullDivider.setVisibility(isFull ? VISIBLE : GONE);
                topFullDivider.setVisibility(GONE);
            }


            if (isTeacherOrAdmin) {
                int height = contentView.getResources().getDimensionPixelSize(R.dimen.teacher_normal_fans_item_view_height);
                // The height is written straight into the existing layout params, and only in
                // teacher/admin mode. The other mode leaves whatever height the params already
                // hold.
                fansContentContainer.getLayoutParams().height = height;

            }

            contributionContent.setVisibility(isTeacherOrAdmin ? VISIBLE : GONE);
        }


   }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();

    }

    /**
     * Exactly one bottom divider ends up visible; the top full divider is not touched.
     */
    public void setDivider(boolean isFull) {
        fullDivider.setVisibility(isFull ? VISIBLE : GONE);
        shortDivider.setVisibility(isFull ? GONE : VISIBLE);
    }

}
