/*
 * Builds one reply line as a single styled TextView: the author name, an optional floor-host icon,
 * an optional replied-to name with its own icon, then the reply text. The text is assembled in a
 * StringBuilder first, and the spans are placed by offsets into that same string, so the order of
 * appends and the offset arithmetic must stay in step. A link with the app scheme found in the
 * reply text is cut out and replaced by a tappable label that routes through EntryRouter. The
 * selected post is read once at inflation and decides who counts as the floor host.
 */
package com.lorrorex.courser.view.coffeehouse;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.EntryItem;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostReplyInfo;
import com.lorrorex.courser.util.EntryRouter;
import com.lorrorex.courser.view.widget.CenteredImageSpan;
import com.lorrorex.xshchkt.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostReplyItemView extends RelativeLayout {

    /**
     * Placeholder text that an image span covers. Its length of 15 characters feeds the offset
     * arithmetic in setData.
     */
    private final String floorHostMarker = "$_$floorhost$_$";
    private final String replyLabel = " 回复 ";
    private Post selectedPost;
    private TextView contentView;
    private PostVoiceView voiceView;
    private String defaultUserName;
    private String anonymousName;

    public PostReplyItemView(Context context) {
        super(context);
    }

    public PostReplyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostReplyItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initViews() {
        // Read only here, so a row keeps the post that was selected when it was inflated.
        selectedPost = GlobalData.getInstance().getSelectedPost();
        defaultUserName = getContext().getString(R.string.defult_user_name);
        anonymousName = getContext().getString(R.string.defult_anonymous_name);
        contentView = (TextView) findViewById(R.id.post_replay_all_content);
        voiceView = (PostVoiceView) findViewById(R.id.post_body_voice_view);
    }

    /**
     * The host is the selected post's author posting non-anonymously; with no selected post,
     * nobody is the host.
     */
    private boolean isSelfPost(PostReplyInfo replyInfo) {
        return selectedPost != null && selectedPost.user_id == replyInfo.user_id && !replyInfo.isAnonymous();
    }

    private boolean isRepliedToSelf(PostReplyInfo replyInfo) {
        return selectedPost != null && selectedPost.user_id == replyInfo.replied_user_id && !replyInfo.isRepliedAnonymous();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setData(PostReplyInfo replyInfo) {
        // Anonymous takes precedence over the real name, and an empty name falls back to the
        // default name.
        String createorName = replyInfo.isAnonymous() ? anonymousName :
                TextUtils.isEmpty(replyInfo.user_name) ? defaultUserName : replyInfo.user_name;
        String replieeName = replyInfo.isRepliedAnonymous() ? anonymousName :
                TextUtils.isEmpty(replyInfo.replied_user_name) ? defaultUserName : replyInfo.replied_user_name;
        StringBuilder builder = new StringBuilder();
        builder.append(createorName);
        // The marker is padded with one space on each side, which is why the offset arithmetic
        // below adds 2 to its length.
        if (isSelfPost(replyInfo)) {
            builder.append(" ").append(floorHostMarker).append(" ");
        }
        // A replied_user_id of 0 or less means a direct reply with no target name.
        if (replyInfo.replied_user_id > 0) {
            builder.append(replyLabel).append(replieeName);

            if (isRepliedToSelf(replyInfo)) {
                builder.append(" ").append(floorHostMarker).append(" ");
            }
        }
        String originContent = replyInfo.reply_content;
        int endTag = -1;
        // Only the first match is used, and the link runs up to the first space.
        Pattern begin = Pattern.compile("lexuegaokao://([^ ]*)");
        Matcher beginMatcher = begin.matcher(originContent);
        String forwardUrl = null;
        if (beginMatcher.find()) {
            forwardUrl = "lexuegaokao://" + beginMatcher.group(1);
        }
        String replyContent = originContent;
        if (!TextUtils.isEmpty(forwardUrl)) {
            // 链接按原文去除，而不是当作正则表达式
            replyContent = originContent.replace(forwardUrl, "") + "\n<<传送门>>";
        }
        builder.append("：").append(replyContent);
        SpannableString spannable = new SpannableString(builder.toString());
        int creatorColorResId = (replyInfo.role == Post.ROLE_ASSISTANT || replyInfo.role == Post.ROLE_TEACHER) && !replyInfo.isAnonymous() ? R.color.post_card_username_red_color : R.color.post_card_replay_blue_color;
        // The name gets the red color resource for assistant or teacher roles unless anonymous,
        // and blue otherwise. The span covers only the name, from offset 0.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(creatorColorResId)), 0, createorName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        CenteredImageSpan creatorFloorMarker = null;
        if (isSelfPost(replyInfo)) {
            creatorFloorMarker = new CenteredImageSpan(getContext(), R.drawable.postdetails_floorhost_icon);
            // indexOf finds the author's marker, since it is the first one appended.
            int start = builder.indexOf(floorHostMarker);
            spannable.setSpan(creatorFloorMarker, start, start + floorHostMarker.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        if (replyInfo.replied_user_id > 0) {
            // Recomputes where the replied-to name starts. For author "Li" with a host marker: 2 +
            // 15 + 2 + 4 (reply label) = 23; without the marker it is 2 + 4 = 6.
            int replieeStart = createorName.length();
            if (creatorFloorMarker != null) {
                replieeStart = replieeStart + floorHostMarker.length() + 2;
            }
            replieeStart = replieeStart + replyLabel.length();
            int replieeColorResId = (replyInfo.replied_user_role == Post.ROLE_ASSISTANT || replyInfo.replied_user_role == Post.ROLE_TEACHER) && !replyInfo.isRepliedAnonymous() ?
                    R.color.post_card_username_red_color : R.color.post_card_replay_blue_color;
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(replieeColorResId)), replieeStart, replieeStart + replieeName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isRepliedToSelf(replyInfo)) {
                CenteredImageSpan replieeFloorMarker = new CenteredImageSpan(getContext(), R.drawable.postdetails_floorhost_icon);
                // lastIndexOf picks the second marker when the author also has one, and the only
                // marker otherwise.
                int start = builder.lastIndexOf(floorHostMarker);
                spannable.setSpan(replieeFloorMarker, start, start + floorHostMarker.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        if (!TextUtils.isEmpty(forwardUrl)) {
            final String link = forwardUrl;
            // A ClickableSpan reacts to taps only when the TextView uses LinkMovementMethod.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            // Searched from the end because the label was appended last, so the same text earlier
            // in the reply is not matched.
            endTag = builder.lastIndexOf("<<传送门>>");
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.album_photo_picker_finish_enabled)), endTag,
                    endTag + "<<传送门>>".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new UnderlineSpan(), endTag,
                    endTag + "<<传送门>>".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    EntryItem entryItem = new EntryItem();
                    entryItem.setForward(link);
                    EntryRouter.openForward(getContext(), entryItem);
                }
            }, endTag, endTag + "<<传送门>>".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        contentView.setText(spannable);
        // Hidden first, so only replies with audio content pass it on to the voice view.
        voiceView.setVisibility(GONE);
        if (replyInfo.audio_content != null) {
            voiceView.setData(replyInfo.audio_content);
        }
    }

}
