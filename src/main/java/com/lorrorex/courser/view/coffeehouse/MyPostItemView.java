/*
 * Shows one of the user's own posts as a row made of a header, text, image grid, voice player and
 * action bar. Child views are looked up once in onFinishInflate, and setData stores the post and
 * pushes it into each child. The listener setters forward straight to the matching child, so they
 * and setData only work after inflation has finished.
 */
package com.lorrorex.courser.view.coffeehouse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.xshchkt.R;

/**
 * 我的帖子子项View
 */
public class MyPostItemView extends LinearLayout {

    private PostHeaderView headerView;// 头部View
    private TextView contentView;// 文字
    private PostImageGridView imageGridView;// 图片容器
    private PostActionView actionView;// 操作区域

    private Post post; // 数据源

    private PostVoiceView voiceView;
    private View voiceContainer;


    public MyPostItemView(Context context) {
        super(context);
    }

    public MyPostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPostItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 初始化
    private void initViews() {
        // Runs from onFinishInflate, so the inflated children already exist; each cast expects the
        // layout to supply that exact view type under the id.
        headerView = (PostHeaderView) findViewById(R.id.mypostmessage_item_header_view);
        contentView = (TextView) findViewById(R.id.mypostmessage_item_content);
        imageGridView = (PostImageGridView) findViewById(R.id.mypostmessage_item_grid_imageview);
        voiceView = (PostVoiceView) findViewById(R.id.my_post_voice_view);
        voiceContainer = findViewById(R.id.my_post_voice_view_container);
        actionView = (PostActionView) findViewById(R.id.mypost_item_action_view);
    }

    private void bindData() {
        // A null post changes nothing, so every child keeps whatever it showed before.
        if (post != null) {
            headerView.setData(post);
            contentView.setText(post.getTextContent());
            imageGridView.setData(post.image_content);
            actionView.setData(post);
            voiceView.setData(post.audio_content);
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }


    public void setData(Post post) {
        this.post = post;
        bindData();
    }


    /**
     * Only valid after onFinishInflate, because actionView, headerView and voiceView are assigned
     * there.
     */
    public void setOnActionOperatorListener(PostActionView.OnActionOperatorListener l) {
        actionView.setOnActionOperatorListener(l);
    }

    public void setOnMoreOperationListener(PostHeaderView.MoreOperationListener l) {
        headerView.setOnMoreOperationListener(l);
    }

    public void setOnVoicePlayListener(PostVoiceView.VoicePlayListener listener) {
        voiceView.setOnVoicePlayListener(listener);
    }
}
