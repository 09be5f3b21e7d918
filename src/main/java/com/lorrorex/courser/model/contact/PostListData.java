/*
 * Holds one page of posts plus the server's total count, and merges later pages into the same list
 * for incremental loading. getPostRule scans the loaded posts for the one carrying rule text.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class PostListData extends ContractBase {
    public int post_total;
    public List<Post> posts;

    /**
     * If posts already holds items, each new one is appended unless contains finds it, which
     * relies on Post's equals; otherwise this adopts more's list object itself rather than copying
     * it.
     */
    public void addMore(PostListData more) {
        if (more != null && more.posts != null) {
            if (this.posts != null && this.posts.size() != 0) {
                for (Post post : more.posts) {
                    if (!posts.contains(post)) {
                        posts.add(post);
                    }
                }
            } else {
                this.posts = more.posts;
            }
        }
    }

    public void clear() {
        if (posts != null) {
            posts.clear();
        }
    }

    /**
     * 当前列表数据个数
     */
    public int getCurrentSize() {
        return posts == null ? 0 : posts.size();
    }

    /**
     * The first non-null post with attribute ATTRIBUTE_RULE wins. Returns null when there is no
     * such post.
     */
    public String getPostRule() {
        if (posts != null && posts.size() > 0) {
            for (Post post : posts) {
                // 属性为 5 的帖子携带规则文本
                if (post != null && post.getAttribute() == Post.ATTRIBUTE_RULE) {
                    return post.getTextContent();
                }
            }
        }
        return null;
    }

    public List<Post> getPosts() {
        return posts;
    }

    public int getTotalCount() {
        return post_total;
    }
}
