/*
 * Renders one row for a user in a fan or chat-member list. onFinishInflate looks up the child
 * views, then bindUser fills the avatar, the name with its sex icon, the location, the school and
 * the contribution count from a UserProfile, and keeps that profile. updateRoleTitle and
 * showAdminRole later read the kept profile, so they depend on bindUser having run. Rank icon,
 * contribution block, unread badge and dividers are switched by separate public methods that
 * callers use after binding. The badge is created on the first unread count and then reused.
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
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.view.widget.BadgeView;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.xshchkt.R;

public class NormalFansItemView extends LinearLayout {
    private CircularImage avatar;
    private TextView titleView;
    private TextView contentView;
    private TextView timeView;
    private BadgeView badgeView;
    private View fullDivider, shortDivider;
    private TextView cityView;
    private TextView schoolView;
    private TextView roleTitle;
    private boolean isSelected;
    private View contributionContent;
    private View avatarContainer;

    private TextView contributionValue;
    private ImageView rankImage;
    private UserProfile userProfile;

    /**
     * Rank icons indexed by rank number 0 to 4, read only through getRankIconRes.
     */
    private int[] rankIcons = new int[]{R.drawable.fans_contribution_list1,
            R.drawable.fans_contribution_list2, R.drawable.fans_contribution_list3,
            R.drawable.fans_contribution_list4,
            R.drawable.fans_contribution_list5};

    public NormalFansItemView(Context context) {
        super(context);
    }

    public NormalFansItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalFansItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns rankIcons[rankType] only when 0 <= rankType < 5. Rank 2 gives the third icon, while
     * -1 or 7 both fall back to index 0.
     */
    private int getRankIconRes(int rankType) {
        int ico = rankIcons[0];
        if (rankType >= 0 && rankType < rankIcons.length) {
            ico = rankIcons[rankType];
        }
        return ico;
    }

    /**
     * Runs from onFinishInflate, so every view field below stays null until the XML children
     * exist.
     */
    private void bindViews() {
        avatarContainer = this.findViewById(R.id.messageitemview_avatar_container);
        avatar = (CircularImage) this.findViewById(R.id.messageitemview_avatar);
        timeView = (TextView) this.findViewById(R.id.messageitemview_time);
        titleView = (TextView) this.findViewById(R.id.messageitemview_title);
        contentView = (TextView) this.findViewById(R.id.messageitemview_content);
        shortDivider = findViewById(R.id.messageitemview_line_divider_short);
        fullDivider = findViewById(R.id.messageitemview_line_divider_full);
        cityView = (TextView) findViewById(R.id.messageitemview_content_1);
        schoolView = (TextView) findViewById(R.id.messageitemview_content_2);
        contributionValue = (TextView) findViewById(R.id.contribution_value_text);
        rankImage = (ImageView) findViewById(R.id.contribition_rank_imageview);
        roleTitle = (TextView) findViewById(R.id.messageitemview_role_title);
        contributionContent = findViewById(R.id.contribution_content);
        avatar.setEnableTouch(false);
    }

    /**
     * Does nothing until setNewMessageCount has created the badge.
     */
    public void hideBadge() {
        if (badgeView != null) {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * The rank goes straight to getRankIconRes, so an out-of-range value shows the first rank icon
     * instead of throwing.
     */
    public void showRank(int rank) {
        if (rankImage != null) {
            rankImage.setVisibility(View.VISIBLE);
            rankImage.setImageResource(getRankIconRes(rank));
        }
    }

    /**
     * bindUser must have set userProfile first. Only the admin role shows the label. In
     * activity mode the label is hidden when the user's teacher_id equals teacherId; otherwise the
     * matching teacher gets the admin string and any other teacher gets the formatted name string.
     */
    public void updateRoleTitle(int teacherId, boolean isActivity) {
        if (roleTitle != null && userProfile.role == UserProfile.CHAT_USER_ROLE_ADMIN) {
            // Shown first so that only the activity-mode branch where the teacher matches has to
            // hide it again.
            roleTitle.setVisibility(VISIBLE);
            if (isActivity) {
                if (userProfile.teacher_id == teacherId) {
                    roleTitle.setVisibility(GONE);
                } else {
                    String format = String.format(getResources().getString(R.string.chatroom_other_teacher_admin), userProfile.teacher_name);
                    roleTitle.setText(format);
                }
            } else {
                if (userProfile.teacher_id == teacherId) {
                    roleTitle.setText(R.string.chatroom_admin);
                } else {
                    String format = String.format(getResources().getString(R.string.chatroom_other_teacher_admin), userProfile.teacher_name);
                    roleTitle.setText(format);
                }
            }
        } else {
            roleTitle.setVisibility(GONE);
        }
    }

    /**
     * A null userData is ignored, and the row keeps whatever it showed before. Otherwise the
     * profile is stored for the later role methods.
     */
    public void bindUser(UserProfile userData, boolean isSelf, boolean isLast) {
        if (userData != null) {
            this.userProfile = userData;
            String userName = "";
            String iconUrl;
            // A null user_icon becomes an empty URL. The no-avatar resource and a default chosen
            // from sex are passed along with it.
            if (userData.user_icon == null) {
                iconUrl = "";
            } else {
                iconUrl = userData.user_icon.url;
            }

            ImageLoaderHelper.getInstance().displayImage(avatar, iconUrl, CourserUtils.getNoAvatarRes(),
                    CourserUtils.getDefaultAvatarRes(userProfile.sex));
            int resId;
            // Sex 0 gives the boy icon and 1 the girl icon. Any other value gives the unknown
            // icon, which is drawn to the right of the name.
            switch (userData.sex) {
                case 0:
                    resId = R.drawable.sex_boy_icon;
                    break;
                case 1:
                    resId = R.drawable.sex_girl_icon;
                    break;
                default:
                    resId = R.drawable.sex_unknow_icon;
                    break;
            }
            // Name priority is user_name, then name, then the default string resource. With
            // user_name "" and name "Li" the title is "Li"; if both are empty it is the default.
            if (TextUtils.isEmpty(userData.user_name)) {
                userName = userData.name;
            } else {
                userName = userData.user_name;
            }
            userName = TextUtils.isEmpty(userName) ? getContext().getString(R.string.defult_user_name) : userName;
            titleView.setText(userName);
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);

            // roleTitle is passed as both label arguments, with GlobalData's chatroom teacher
            // list. Later calls to updateRoleTitle, showAdminRole or hideRoleTitle overwrite what
            // this sets.
            CourserUtils.updateAdminLabel(roleTitle, roleTitle, GlobalData.getInstance().getChatroomTeacherList(), userData);

            // Province alone controls both views: a city with no province is hidden, and a
            // province with an empty city shows an empty city view.
            if (TextUtils.isEmpty(userData.province)) {
                contentView.setVisibility(View.GONE);
                cityView.setVisibility(View.GONE);
            } else {
                contentView.setText(userData.province);
                cityView.setText(userData.city);
                contentView.setVisibility(View.VISIBLE);
                cityView.setVisibility(View.VISIBLE);
            }

            schoolView.setText(TextUtils.isEmpty(userData.school) ? getContext().getString(R.string.mylexuefragment_not_set)
                    : userData.school);
            contributionValue.setText("" + CourserUtils.formatCount(userProfile.contribute));

            // The last row gets the full-width divider and every other row the short one, the same
            // result as setDivider(isLast).
            shortDivider.setVisibility(isLast ? View.GONE : View.VISIBLE);
            fullDivider.setVisibility(isLast ? View.VISIBLE : View.GONE);
            // Every bind hides the contribution block, so showContribution must be called after
            // bindUser to take effect.
            contributionContent.setVisibility(View.GONE);
        }
    }

    public void hideRoleTitle() {
        if (roleTitle != null) {
            roleTitle.setVisibility(View.GONE);
        }
    }

    public void showAdminRole() {
        // Unlike updateRoleTitle, an admin always gets the plain admin string here, whatever
        // teacher they belong to.
        if (roleTitle != null && userProfile.role == UserProfile.CHAT_USER_ROLE_ADMIN) {
            roleTitle.setVisibility(View.VISIBLE);
            roleTitle.setText(R.string.chatroom_admin);
        } else {
            roleTitle.setVisibility(View.GONE);
        }
    }

    public void hideContribution() {
        if (contributionContent != null) {
            contributionContent.setVisibility(View.GONE);
        }
    }

    public void showContribution() {
        if (contributionContent != null) {
            contributionContent.setVisibility(View.VISIBLE);
        }
    }

    public void hideRank() {
        if (rankImage != null) {
            rankImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * The badge is anchored to avatarContainer with position 2, a 12dp margin and text size 12.
     * Later calls only change its text, and a count of 0 still shows "0".
     */
    public void setNewMessageCount(int count) {
        if (badgeView == null) {
            badgeView = new BadgeView(getContext(), avatarContainer);
            badgeView.setBadgePosition(2);
            badgeView.setBadgeMargin(DensityUtil.dip2px(getContext(), 12));
            badgeView.setTextSize(12);
        }
        badgeView.setText("" + count);
        badgeView.show();
    }

    /**
     * Afterwards exactly one of the two dividers is visible.
     */
    public void setDivider(boolean isFullWidth) {
        fullDivider.setVisibility(isFullWidth ? View.VISIBLE : View.GONE);
        shortDivider.setVisibility(isFullWidth ? View.GONE : View.VISIBLE);
    }

}
