/*
 * Renders one row of a fan contribution ranking. onFinishInflate caches every child view, and bind
 * then fills them from a UserProfile: the avatar, the name with a sex icon, the role label, the
 * region and school, the formatted contribution value and the rank medal. bind also sets the
 * divider and header visibility. bind hides the full divider every time, so setDivider and
 * setTopDividerVisibility only take effect when called after bind. A null user leaves the row as
 * it was.
 */
package com.lorrorex.courser.view.chat;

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
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.xshchkt.R;

public class ContributionItemView extends LinearLayout {

    private CircularImage avatar;
    private TextView title;
    private TextView content;
    private View bottomDivider;
    private View shortDivider;
    private View fullDivider;
    private TextView content1;
    private TextView content2;
    private TextView contributionValue, roleTitle;
    private UserProfile userProfile;
    private View topFullDivider;
    private View contributionContent;
    private View headerImage;
    private ImageView rankImage;
    /**
     * Five medal drawables indexed by zero-based rank; getRankIcon maps every other rank to the
     * first one.
     */
    private int[] rankIcons = new int[]{R.drawable.fans_contribution_list1, R.drawable.fans_contribution_list2, R.drawable.fans_contribution_list3, R.drawable.fans_contribution_list4, R.drawable.fans_contribution_list5};

    public ContributionItemView(Context context) {
        super(context);
    }

    public ContributionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContributionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * For example, rank 2 gives the third drawable, while rank 5 or -1 both fall back to
     * rankIcons[0].
     */
    private int getRankIcon(int rank) {
        if (rank >= 0 && rank < rankIcons.length) {
            return rankIcons[rank];
        }
        return rankIcons[0];
    }

    /**
     * Called from onFinishInflate, so the ids must exist in the inflated layout or the later
     * setters will throw.
     */
    private void initViews() {
        avatar = (CircularImage) findViewById(R.id.messageitemview_avatar);
        title = (TextView) findViewById(R.id.messageitemview_title);
        content = (TextView) findViewById(R.id.messageitemview_content);

        shortDivider = findViewById(R.id.messageitemview_line_divider_short);
        fullDivider = findViewById(R.id.messageitemview_line_divider_full);

        content1 = (TextView) findViewById(R.id.messageitemview_content_1);
        content2 = (TextView) findViewById(R.id.messageitemview_content_2);

        contributionValue = (TextView) findViewById(R.id.contribution_value_text);
        rankImage = (ImageView) findViewById(R.id.contribition_rank_imageview);

        roleTitle = (TextView) findViewById(R.id.messageitemview_role_title);

        topFullDivider = findViewById(R.id.messageitemview_line_top_full);
        contributionContent = findViewById(R.id.contribution_content);
        headerImage = findViewById(R.id.contribution_header_image);
        bottomDivider = findViewById(R.id.messageitemview_line_bottome_full);

        // Turns off the avatar's own touch handling; the row shows the avatar without it
        // responding to touches.
        avatar.setEnableTouch(false);
    }

    /**
     * @param user
     * @param showHeader        shows the header image and hides the short divider.
     * @param showBottomDivider shows the full-width bottom divider.
     * @param rank              should be start from zero.
     */
    public void bind(UserProfile user, boolean showHeader, boolean showBottomDivider, int rank) {
        if (user != null) {
            this.userProfile = user;
            // A missing icon becomes an empty url, and the loader then shows the no-avatar
            // drawable or the sex-specific default avatar.
            String userIcon = null == userProfile.user_icon ? "" : userProfile.user_icon.url;
            ImageLoaderHelper.getInstance().displayImage(avatar, userIcon, CourserUtils.getNoAvatarRes(),
                    CourserUtils.getDefaultAvatarRes(userProfile.sex));
            int sexDrawable;
            // Sex 0 gets the boy icon, 1 the girl icon, and any other value the unknown icon.
            switch (user.sex) {
                case 0:
                    sexDrawable = R.drawable.sex_boy_icon;
                    break;
                case 1:
                    sexDrawable = R.drawable.sex_girl_icon;
                    break;
                default:
                    sexDrawable = R.drawable.sex_unknow_icon;
                    break;
            }
            // Prefers user_name, then name, then the default user name string, so an empty profile
            // still shows a label.
            String name = TextUtils.isEmpty(user.user_name) ? user.name : user.user_name;
            title.setText(TextUtils.isEmpty(name) ? getContext().getString(R.string.defult_user_name) : name);
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, sexDrawable, 0);

            // The chatroom teacher list from GlobalData is passed in, and roleTitle is given for
            // both label arguments.
            CourserUtils.updateAdminLabel(roleTitle, roleTitle, GlobalData.getInstance().getChatroomTeacherList(), user);

            // The city is shown only when a province exists; an empty province hides both text
            // views even if a city is set.
            if (TextUtils.isEmpty(user.province)) {
                content.setVisibility(View.GONE);
                content1.setVisibility(View.GONE);
            } else {
                content.setText(user.province);
                content1.setText(user.city);
                content.setVisibility(View.VISIBLE);
                content1.setVisibility(View.VISIBLE);
            }

            // An empty school shows the not-set string instead of a blank line.
            content2.setText(TextUtils.isEmpty(user.school) ? getContext().getString(R.string.mylexuefragment_not_set) : user.school);
            // Concatenating with "" makes sure setText receives a String for the formatted count.
            contributionValue.setText("" + CourserUtils.formatCount(user.contribute));
            rankImage.setImageResource(getRankIcon(rank));

            bottomDivider.setVisibility(showBottomDivider ? View.VISIBLE : View.GONE);
            // The header and the short divider are exclusive: showing the header hides the short
            // divider, and the reverse.
            shortDivider.setVisibility(showHeader ? View.GONE : View.VISIBLE);
            headerImage.setVisibility(showHeader ? View.VISIBLE : View.GONE);
            // These are reset on every bind so a recycled row does not keep dividers from an
            // earlier use.
            fullDivider.setVisibility(View.GONE);
            topFullDivider.setVisibility(View.GONE);
            contributionContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Full-width and short dividers are exclusive; call this after bind, which otherwise hides the
     * full divider again.
     */
    public void setDivider(boolean isFullScreenWidth) {
        fullDivider.setVisibility(isFullScreenWidth ? View.VISIBLE : View.GONE);
        shortDivider.setVisibility(isFullScreenWidth ? View.GONE : View.VISIBLE);
    }

    public void setTopDividerVisibility(int visibility) {
        // Despite its name, this changes the short divider, the same view that bind toggles from
        // showHeader.
        shortDivider.setVisibility(visibility);
    }
}
