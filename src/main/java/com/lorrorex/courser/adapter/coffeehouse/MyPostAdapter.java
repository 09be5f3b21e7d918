/*
 * Backs a list of Post rows held in its own posts field, keyed by post_id, and renders each row as
 * a MyPostItemView. addPost and setPosts fill the list. The row's more-operation menu posts a
 * DeletePostEvent and then calls removePost, which posts MyPostNullEvent once the list is empty. A
 * voice playback change redraws every row. Action 1 on a row opens the post detail when SignInUser
 * reports a sign-in, and the login screen otherwise.
 */
package com.lorrorex.courser.adapter.coffeehouse;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.bean.DeletePostEvent;
import com.lorrorex.courser.bean.MyPostNullEvent;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.courser.model.contact.PostReplyInfo;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.coffeehouse.MyPostItemView;
import com.lorrorex.courser.view.coffeehouse.PostActionView;
import com.lorrorex.courser.view.coffeehouse.PostHeaderView;
import com.lorrorex.courser.view.coffeehouse.PostVoiceView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的帖子列表
 */
public class MyPostAdapter extends DataAdapter<Post> {

    /**
     * Kept here for inflating rows in getView; the same Context is also passed to the base
     * constructor.
     */
    private Context context;
    /**
     * Null until setPosts or addPost runs, and every reader treats null as an empty list. setPosts
     * stores the caller's list itself, so later add and remove calls change that list too.
     */
    private List<Post> posts;

    public MyPostAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 根据id查找帖子
     *
     * @param postId
     *            帖子id
     * @return 帖子
     */
    public Post findPostById(int postId) {
        if (posts != null) {
            for (Post post : posts) {
                // Returns the first match by post_id, or null when the list is null or nothing
                // matches.
                if (post.post_id == postId) {
                    return post;
                }
            }
        }
        return null;
    }

    public void addPost(Post model) {
        if (posts == null) {
            posts = new ArrayList<Post>();
        }
        // A post with the same post_id replaces the old entry at its old position; otherwise the
        // post is appended. With ids [7, 9], adding id 9 swaps index 1 and keeps the order, while
        // adding id 4 gives [7, 9, 4].
        int index = -1;
        for (int i = 0; i < posts.size(); i++) {
            if (model.post_id == posts.get(i).post_id) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            posts.remove(index);
            posts.add(index, model);
        } else {
            posts.add(model);
        }
        notifyDataSetChanged();
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
        notifyDataSetChanged();
    }

    public Post getPost(int index) {
        // Returns null for a missing list or for an index past the end, such as index 3 of a
        // 3-post list.
        return posts != null && posts.size() > index ? posts.get(index) : null;
    }

    /**
     * 删除帖子，并通知UI更新
     *
     * @param model
     *            帖子实体
     */
    public void removePost(Post model) {
        // Creating an empty list here lets the size check below run without a null test.
        if (posts == null) {
            posts = new ArrayList<Post>();
        }
        int index = -1;
        for (int i = 0; i < posts.size(); i++) {
            if (model.post_id == posts.get(i).post_id) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            posts.remove(index);
        }
        notifyDataSetChanged();
        // This check runs on every call, so MyPostNullEvent is also posted when nothing matched
        // and the list was already empty.
        if (posts.size() == 0) {
            EventBus.getDefault().post(new MyPostNullEvent());
        }
    }

    @Override
    public int getCount() {
        return posts == null ? 0 : posts.size();
    }

    @Override
    public Object getItem(int position) {
        return getPost(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when a post is removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final Post post = getPost(position);
        MyPostItemView postItemView = null;
        if (view != null) {
            // A recycled row is cast to MyPostItemView, because this adapter only inflates that
            // layout.
            postItemView = (MyPostItemView) view;
        } else {
            postItemView = (MyPostItemView) View.inflate(context, R.layout.view_coffeehouse_mypostitemview, null);
        }
        if (post != null) {

            postItemView.setData(post);
            //删除自己的帖子
            postItemView.setOnMoreOperationListener(deleteListener);
            postItemView.setOnVoicePlayListener(voicePlayListener);
            // A new listener is attached on each bind. Its post parameter shadows the outer one,
            // so navigation uses the Post handed back by the view.
            postItemView.setOnActionOperatorListener(new PostActionView.OnActionOperatorListener() {
                @Override
                public void onActionOperated(int action, Post post, PostCommentInfo commentInfo, PostReplyInfo replyInfo) {
                    switch (action) {
                        case 1:
                            if (SignInUser.getInstance().isSignIn()) {
                                ActivityNavigator.openPostDetail(context, post, true);
                            } else {
                                ActivityNavigator.openLoginHome(context);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        return postItemView;
    }

    private PostHeaderView.MoreOperationListener deleteListener = new PostHeaderView.MoreOperationListener() {

        @Override
        public void onMoreOperation(Post post) {
            // DeletePostEvent goes out before the local removal, so any MyPostNullEvent from
            // removePost follows it.
            EventBus.getDefault().post(DeletePostEvent.build(post));
            removePost(post);
        }
    };

    private PostVoiceView.VoicePlayListener voicePlayListener = new PostVoiceView.VoicePlayListener() {

        @Override
        public void onPlayingChanged(boolean isPlaying) {
            // Any change in playing state rebinds every visible row through getView.
            notifyDataSetChanged();
        }
    };

}
