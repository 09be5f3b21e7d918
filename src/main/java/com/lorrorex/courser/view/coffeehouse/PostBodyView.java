/*
 * Renders the body of a post, or of a comment on a post, into child views that are looked up once
 * inflation finishes. setPost and setCommentData store the post and a flag, then call
 * bindPostData, which shows or hides the text, attribute label, header, image grid, voice clip and
 * option list from the post's fields. setCommentInfo stores a post and a comment, then calls
 * bindCommentData, which does the same from the comment's fields. The flags showAttribute,
 * cardMode and isCafeHome keep their values across binds, so a reused view carries them into the
 * next bind. onFinishInflate must run before any setter, since the setters use the looked-up
 * views.
 */
package com.lorrorex.courser.view.coffeehouse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostCommentData;
import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

public class PostBodyView extends LinearLayout {

    private PostHeaderView headerView;
    private TextView contentView;
    private TextView blankSpace;
    private PostImageGridView imageGridView;
    private PostVoiceView voiceView;
    private PostOptionView optionView;
    private View topLine;

    private View contentBundLine;
    private View imageBundLine;
    private View voiceBundLine;

    private View attributeContainer;//属性容器
    private TextView attributeText;
    private ImageView attributeImage;
    private RelativeLayout contentContainer;
    private RelativeLayout gridContainer;

    /**
     * Read only for rule posts: true hides the attribute label, false collapses the body to the
     * rule label.
     */
    private boolean showAttribute = true;
    /**
     * Set only by setCommentData; changes the padding and line limit used for rule posts.
     */
    private boolean cardMode = false;
    /**
     * When true, bindPostData makes the text, header, grid and blank space open the post detail on
     * tap.
     */
    private boolean isCafeHome = false;
    /***
     * 帖子数据
     */
    private Post post;
    /***
     * 回复评论数据
     */
    private PostCommentInfo commentInfo;

    public PostBodyView(Context context) {
        super(context);
    }

    public PostBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a Spanned holding one image whose src is the resource id as decimal text. The
     * ImageGetter parses that text back into the id to load the drawable.
     */
    private Spanned buildImageHtml(final Context context, int id) {
        String imgHtml = "<img src='" + id + "'/> ";
        return Html.fromHtml(imgHtml, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                if (!TextUtils.isEmpty(source)) {
                    int rId = Integer.parseInt(source);
                    drawable = context.getResources().getDrawable(rId);
                    if (drawable != null) {
                        // Html spans draw a drawable within its bounds, so they are set to the
                        // intrinsic size; without this the image takes no space.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    }
                }
                return drawable;
            }
        }, null);
    }

    /**
     * Called from onFinishInflate. Every id must be present in the inflated layout, or the bind
     * methods fail when they use a null field.
     */
    private void bindViews() {
        attributeContainer = findViewById(R.id.post_body_attribute_container);
        attributeText = (TextView) findViewById(R.id.post_body_attribute_text);
        attributeImage = (ImageView) findViewById(R.id.post_body_attribute_img);
        headerView = (PostHeaderView) findViewById(R.id.post_body_header_view);
        contentView = (TextView) findViewById(R.id.post_body_content);
        blankSpace = (TextView) findViewById(R.id.post_content_blank_space);
        imageGridView = (PostImageGridView) findViewById(R.id.post_body_grid_imageview);
        voiceView = (PostVoiceView) findViewById(R.id.post_body_voice_view);
        optionView = (PostOptionView) findViewById(R.id.post_body_option_view);
        contentContainer = (RelativeLayout) findViewById(R.id.post_body_content_container);
        gridContainer = (RelativeLayout) findViewById(R.id.post_body_grid_imageview_container);

        contentBundLine = findViewById(R.id.post_body_content_bund_l);
        imageBundLine = findViewById(R.id.post_body_image_bund_l);
        voiceBundLine = findViewById(R.id.post_body_voice_bund_l);
        topLine = findViewById(R.id.post_body_top_line);
    }

    /**
     * Binds in a fixed order: text, then attribute label, then header, media and options. A null
     * post leaves the views as the last bind left them.
     */
    private void bindPostData() {
        if (post != null) {
            // Hidden up front because only the collapsed rule branch shows it again.
            topLine.setVisibility(View.GONE);
            // Clears a hot icon that an earlier comment bind on this reused view may have shown.
            hideHotIcon();
            // TextUtils.isEmpty is true for both null and "", so either one hides the text view.
            if (TextUtils.isEmpty(post.getTextContent())) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                // 属性 5 为规则帖
                if (post.getAttribute() == Post.ATTRIBUTE_RULE) {
                    if (cardMode) {
                        contentContainer.setPadding(getResources().getDimensionPixelOffset(R.dimen.post_card_content_margin_left), 0, 0, 0);
                        gridContainer.setPadding(getResources().getDimensionPixelOffset(R.dimen.post_card_content_margin_left), 0, 0, 0);
                        contentView.setText(post.getTextContent());
                    } else {
                        // Outside card mode a rule post is cut to two lines ending in an ellipsis.
                        contentView.setMaxLines(2);
                        contentView.setEllipsize(TextUtils.TruncateAt.END);
                    }

                } else {
                    // Lifts a two-line limit that an earlier rule-post bind of this reused view
                    // may have left.
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    contentContainer.setPadding(getResources().getDimensionPixelOffset(R.dimen.post_card_content_margin_left), 0, 0, 0);
                    gridContainer.setPadding(getResources().getDimensionPixelOffset(R.dimen.post_card_content_margin_left), 0, 0, 0);
                }
                contentView.setText(post.getTextContent());
                // Long press offers to copy the text that is currently shown. Returning true
                // consumes the press, so the click listener does not also fire.
                contentView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        DialogUtils.showCopyTextDialog(getContext(), contentView.getText().toString());
                        return true;
                    }
                });
                // The listeners are only attached here and are not removed later in this class, so
                // they stay on later binds of the same view.
                if (isCafeHome) {
                    contentView.setOnClickListener(contentClickListener);
                    headerView.setOnClickListener(contentClickListener);
                    gridContainer.setOnClickListener(contentClickListener);//点击整个区域跳转讨论帖详情页
                    blankSpace.setOnClickListener(contentClickListener);
                }
            }

            // With showAttribute false, a rule post collapses to just the rule label and the top
            // line. The early return skips the header, media, option and divider binding below.
            // With showAttribute true, the attribute label is hidden.
            if (post.getAttribute() == Post.ATTRIBUTE_RULE) {
                if (showAttribute) {
                    attributeContainer.setVisibility(View.GONE);
                } else {
                    headerView.setVisibility(View.GONE);
                    imageGridView.setVisibility(View.GONE);
                    voiceView.setVisibility(View.GONE);
                    optionView.setVisibility(View.GONE);
                    attributeContainer.setVisibility(View.VISIBLE);
                    attributeImage.setImageResource(R.drawable.coffee_rules_icon);
                    attributeText.setText(R.string.post_card_attribute_rule_text);

                    topLine.setVisibility(View.VISIBLE);
                    return;
                }
            } else if (post.getAttribute() == Post.ATTRIBUTE_HOT) {
                attributeContainer.setVisibility(View.VISIBLE);
                attributeText.setText(R.string.post_card_attribute_hot_text);
                attributeImage.setImageResource(R.drawable.coffee_hotposts_icon);
            } else if (post.getAttribute() == Post.ATTRIBUTE_TOP) {
                attributeContainer.setVisibility(View.VISIBLE);
                attributeText.setText(R.string.post_card_attribute_top_text);
                attributeImage.setImageResource(R.drawable.coffee_topposts_icon);
            } else if (post.getAttribute() == Post.ATTRIBUTE_LATEST) {
                // The latest label has no icon of its own, so the one of an earlier bind is
                // cleared.
                attributeContainer.setVisibility(View.VISIBLE);
                attributeImage.setImageDrawable(null);
                attributeText.setText(R.string.post_card_attribute_latest_text);
            } else if (post.getAttribute() == Post.ATTRIBUTE_TODAY_TOPIC) {
                attributeContainer.setVisibility(View.VISIBLE);
                attributeImage.setImageResource(R.drawable.coffee_topic_icon);
                attributeText.setText(R.string.post_card_attribute_today_text);
            } else {
                attributeContainer.setVisibility(View.GONE);
            }
            // Shown again because the collapsed rule branch of an earlier bind may have hidden it.
            headerView.setVisibility(View.VISIBLE);

            headerView.bindPostWithOwner(post, cardMode);
            // A null or empty image list hides the grid.
            if (post.getImageContent() == null || post.getImageContent().size() == 0) {
                imageGridView.setVisibility(View.GONE);
            } else {
                imageGridView.setVisibility(View.VISIBLE);
                imageGridView.setData(post.getImageContent());
                // In card mode no blank-item listener is set, so the one from an earlier bind or
                // null stays in effect.
                if (cardMode) {

                } else {
                    // Taps on blank grid cells open the post detail, the same as taps on the text.
                    imageGridView.setOnBlankItemClickListener(contentClickListener);
                }
            }
            if (post.getAudioContent() == null) {
                voiceView.setVisibility(View.GONE);
            } else {
                voiceView.setVisibility(View.VISIBLE);
                voiceView.setData(post.getAudioContent());
            }
            if (post.getOptions() == null || post.getOptions().size() == 0) {
                optionView.setVisibility(View.GONE);
            } else {
                // Options are shown only for single or multiple choice types; any other type hides
                // them even when the list has entries.
                if (post.getOptionType() == Post.OPTION_TYPE_SINGLE || post.getOptionType() == Post.OPTION_TYPE_MULTIPLE) {
                    optionView.setVisibility(View.VISIBLE);
                    optionView.setData(post);
                } else {
                    optionView.setVisibility(View.GONE);
                }
            }
            // Posts never show the three divider lines.
            setBundViewVisibility(View.GONE);
        }
    }

    /**
     * Binds a comment under its post. The post goes to the header together with the comment, and
     * the option list and attribute label are always hidden.
     */
    private void bindCommentData() {
        if (commentInfo != null) {
            topLine.setVisibility(View.GONE);
            hideHotIcon();
            headerView.setVisibility(View.VISIBLE);
            headerView.bindPostAndComment(post, commentInfo);

            if (commentInfo.audio_content == null) {
                voiceView.setVisibility(View.GONE);
            } else {
                voiceView.setVisibility(View.VISIBLE);

                voiceView.setData(commentInfo.audio_content);
            }
            if (commentInfo.image_content == null || commentInfo.image_content.size() == 0) {
                imageGridView.setVisibility(View.GONE);
            } else {
                imageGridView.setData(commentInfo.image_content);
                imageGridView.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(commentInfo.text_content)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                // The size is a pixel dimension, so it is applied with COMPLEX_UNIT_PX to avoid
                // being scaled a second time.
                contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.post_card_content_size));
                // The hot icon appears only for a hot comment that also has text. hideHotIcon
                // above resets it on every bind.
                if (commentInfo.attribute == Post.ATTRIBUTE_HOT) {
                    ((ImageView) findViewById(R.id.post_icon_hot)).setVisibility(View.VISIBLE);
                }
                contentView.setText(commentInfo.text_content);
            }
            setBundViewVisibility(View.VISIBLE);
            optionView.setVisibility(View.GONE);
            attributeContainer.setVisibility(View.GONE);
            // Comments always get the left content padding, whatever mode the view is in.
            contentContainer.setPadding(getResources().getDimensionPixelOffset(R.dimen.post_card_content_margin_left), 0, 0, 0);
            gridContainer.setPadding(getResources().getDimensionPixelOffset(R.dimen.post_card_content_margin_left), 0, 0, 0);

            setBundViewVisibility(View.GONE);
        }
    }

    /**
     * Looks up the hot icon and hides it. If the lookup returns null, nothing is done.
     */
    private void hideHotIcon() {
        View hotIcon = findViewById(R.id.post_icon_hot);
        if (hotIcon != null) {
            hotIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Applies one visibility to all three divider lines.
     */
    private void setBundViewVisibility(int visibility) {
        contentBundLine.setVisibility(visibility);
        imageBundLine.setVisibility(visibility);
        voiceBundLine.setVisibility(visibility);
    }

    /**
     * Both arguments are kept, and the post is used by the header binding.
     */
    public void setCommentInfo(Post post, PostCommentInfo commentInfo) {
        this.post = post;
        this.commentInfo = commentInfo;
        bindCommentData();
    }

    /**
     * showAttribute decides how a rule post is drawn (see bindPostData).
     */
    public void setPost(Post post, boolean showAttribute) {
        this.post = post;
        this.showAttribute = showAttribute;
        bindPostData();
    }

    /**
     * The boolean is stored as cardMode, not as showAttribute, which keeps its earlier value (true
     * by default). For example, PostCard passes true, so a rule post gets the card padding and its
     * full text.
     */
    public void setCommentData(PostCommentData commentData, boolean showAttribute) {
        this.post = commentData.post;
        this.cardMode = showAttribute;
        bindPostData();
    }

    /**
     * Reads post when the click happens, so it follows the most recent bind. A signed-in user gets
     * the post detail, anyone else the login screen, and a null post does nothing.
     */
    private OnClickListener contentClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (post != null) {
                if (SignInUser.getInstance().isSignIn()) {
                    ActivityNavigator.openPostDetail(getContext(), post, false);
                } else {
                    ActivityNavigator.openLoginHome(getContext());
                }
            }

        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Drops the grid's blank-item listener. The next bindPostData outside card mode sets it
        // again.
        imageGridView.setOnBlankItemClickListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Forwarded to the header, so it needs onFinishInflate to have run.
     */
    public void setDeleteCommentListener(PostHeaderView.DeleteCommentListener l) {
        headerView.setDeleteCommentListener(l);
    }

    /***
     * 是否在 CafeHomeActivity 中
     *
     * @param isCafeHome
     */
    public void setIsCafeHomeActivity(boolean isCafeHome) {
        this.isCafeHome = isCafeHome;
    }

    public void setOnMoreOperationListener(PostHeaderView.MoreOperationListener l) {
        headerView.setOnMoreOperationListener(l);
    }

    public void setOnVoicePlayListener(PostVoiceView.VoicePlayListener l) {
        voiceView.setOnVoicePlayListener(l);
    }
}
