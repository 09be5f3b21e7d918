/*
 * Models one comment on a post: author details, text, image or audio content, praise state and a
 * locally held reply list. The reply methods edit that list in place and each tolerates a null
 * list, while CommentType maps integer codes to named categories.
 */
package com.lorrorex.courser.model.contact;

import java.util.ArrayList;
import java.util.List;

public class PostCommentInfo extends ContractBase {
    public int comment_id;
    public int user_id;
    public boolean owner;
    public String user_name;
    public int sex;
    public String province;
    public int role;
    public int stair;
    public boolean praised;
    public long post_time;
    public UserIcon user_icon;
    public int praise_count;//赞个数

    public int attribute;
    public int anonymous;//匿名标志 =1 表示匿名
    public String text_content;
    public List<ImageInfo> image_content;
    public PostAudioInfo audio_content;
    public int msg_type;
    public int reply_total;// 回复总数
    public List<PostReplyInfo> replys;
    public int replied_id;

    /**
     * Creates the reply list on first use and appends all of more without checking for duplicates;
     * a null argument leaves the list untouched, even if it is still null.
     */
    public void addReplays(List<PostReplyInfo> more) {
        if (more != null) {
            if (replys == null) {
                replys = new ArrayList<>();
            }
            replys.addAll(more);
        }
    }

    /**
     * Empties the list but keeps the same list object, so replys stays non-null once it has been
     * created.
     */
    public void clearAllReplya() {
        if (replys != null) {
            replys.clear();
        }
    }

    public boolean isAnonymous() {
        return anonymous == 1;
    }

    public void removeReplay(PostReplyInfo replyInfo) {
        if (replys == null || replyInfo == null) {
            return;
        }
        // Matching is by reply_id, not by object identity, and only the first match is removed;
        // e.g. with reply ids 4, 7, 7, removing id 7 drops only the entry at index 1.
        int postion = -1;
        for (int i = 0; i < replys.size(); i++) {
            if (replys.get(i).reply_id == replyInfo.reply_id) {
                postion = i;
                break;
            }
        }
        if (postion >= 0) {
            replys.remove(postion);
        }
    }

	enum CommentType {
        Defulat(0), Overhead(1), Hot(2), New(3), Today(4);

        private int value = 0;

        private CommentType(int value) {
            this.value = value;
        }

        /**
         * Codes 0 to 4 map to the constants in declaration order; anything else, such as 5 or -1,
         * yields null, so callers must check the result.
         */
        public static CommentType valueOf(int value) {
            switch (value) {
                case 0:
                    return Defulat;
                case 1:
                    return Overhead;
                case 2:
                    return Hot;
                case 3:
                    return New;
                case 4:
                    return Today;
                default:
                    return null;
            }
        }

        public int value() {
            return this.value;
        }
    }
}
