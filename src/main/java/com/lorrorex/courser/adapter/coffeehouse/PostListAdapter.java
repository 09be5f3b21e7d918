/*
 * Renders the base class's List<Post> as PostCard rows. addPost inserts a new post ahead of the
 * first normal post, and removePost drops a post by equality or by post_id. The card's
 * more-operation menu removes its post locally. getItemViewType sorts posts by attribute, options
 * and image count, so ListView recycles cards only between rows of the same type. getView inflates
 * the same PostCard layout for every type. Action 1 opens the post detail for a signed-in user and
 * the login screen otherwise.
 */
package com.lorrorex.courser.adapter.coffeehouse;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.courser.model.contact.PostReplyInfo;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.coffeehouse.PostActionView;
import com.lorrorex.courser.view.coffeehouse.PostCard;
import com.lorrorex.courser.view.coffeehouse.PostHeaderView;
import com.lorrorex.courser.view.coffeehouse.PostVoiceView;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子列表
 */
public class PostListAdapter extends DataAdapter<List<Post>> {

    public PostListAdapter(Context context) {
        super(context);
    }

    public Post getPost(int position) {
        // Returns null when data is null or the position is past the end.
        return data != null && data.size() > position ? data.get(position) : null;
    }

    public boolean removePost(Post postInfo) {
        boolean flag = false;
        // A null post or an empty list returns false without a redraw.
        if (postInfo == null) {
            return false;
        } else if (data == null || data.size() <= 0) {
            return false;
        }
        // First tries List.remove, which relies on Post.equals. If that finds nothing, the loop
        // below matches on post_id.
        if (data.remove(postInfo)) {
            notifyDataSetChanged();
            return true;
        }
        for (Post post : data) {
            if (post != null && post.post_id == postInfo.post_id) {
                // Returning right after the removal keeps the for-each loop from advancing over
                // the changed list, which could throw ConcurrentModificationException.
                data.remove(post);
                notifyDataSetChanged();
                return true;
            }
        }
        return flag;
    }

    public int addPost(Post postInfo) {
        // The returned value is the index where the post went. It is also 0 for a null post, which
        // inserts nothing.
        int index = 0;
        if (postInfo != null) {
            if (data == null) {
                data = new ArrayList<>();
            }
            if (data.size() == 0) {
                data.add(postInfo);
                notifyDataSetChanged();
            } else {
                // Counts the leading null and non-normal posts, so the new post lands just before
                // the first normal one. For [A, B] where only B is normal, index is 1 and the list
                // becomes [A, new, B]. With no normal post, the new one is appended at the end.
                for (Post post : data) {
                    if (post == null) {
                        index++;
                        continue;
                    }
                    if (post.isNormalPost()) {
                        break;
                    }
                    index++;
                }
                data.add(index, postInfo);
                notifyDataSetChanged();
            }
        }
        return index;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest value getItemViewType returns; the types used here go up to 7.
        return 10;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return getPost(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        int type = 1;

        Post post = getPost(position);

        if (post == null) {
            // -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, so rows without a post are never recycled.
            type = -1;
        } else if (post.getAttribute() == 5) {
            // Attribute 5 gets its own type before any option or image check.
            type = 0;

        } else if (post.getOptions() == null || post.getOptions().size() <= 0) {
            // Reached only when the post has no options; a post with options keeps type 1.
            if (post.getImageContent() != null && post.getImageContent().size() > 0) {

                // The image count picks the type: 1 gives 2, 2–3 give 3, 4 gives 4, 5–6 give 5,
                // and 7 or more give 6. For example, 5 images yield type 5.
                int count = post.getImageContent().size();

                if (count == 1) {
                    type = 2;
                } else if (count <= 3) {
                    type = 3;
                } else if (count == 4) {
                    type = 4;
                } else if (count <= 6) {
                    type = 5;
                } else {
                    type = 6;
                }

            } else {
                // Covers posts with no options and no images.
                type = 7;
            }
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Post post = getPost(position);
        PostCard card = null;
        if (convertView != null && convertView instanceof PostCard) {
            card = (PostCard) convertView;
        } else {
            // Every view type uses this one PostCard layout; the types only control which rows
            // ListView recycles into each other.
            card = (PostCard) View.inflate(context, R.layout.view_coffeehouse_postcard, null);
        }
        if (post != null) {
            card.setPost(post, false);
            // headerListener only removes the post from this list; it posts no event.
            card.setOnMoreOperationListener(headerListener);
            card.setOnVoicePlayListener(voicePlayListener);
            // A fresh listener is attached on each bind. Its post parameter shadows the outer one,
            // so navigation uses the Post passed back by the card.
            card.setOnActionOperatorListener(new PostActionView.OnActionOperatorListener() {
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
        return card;
    }

    private PostHeaderView.MoreOperationListener headerListener = new PostHeaderView.MoreOperationListener() {

        @Override
        public void onMoreOperation(Post post) {
            // The result is ignored; a post that no longer matches leaves the list unchanged.
            removePost(post);
        }
    };

    private PostVoiceView.VoicePlayListener voicePlayListener = new PostVoiceView.VoicePlayListener() {

        @Override
        public void onPlayingChanged(boolean isPlaying) {
            notifyDataSetChanged();
        }
    };

}
