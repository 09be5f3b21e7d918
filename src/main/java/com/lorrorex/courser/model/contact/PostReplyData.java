/*
 * Holds a comment, a page of its replies and the total reply count. The two addMore overloads
 * merge replies into the local list, and isDeleted and isIllegal read the inherited status code.
 */
package com.lorrorex.courser.model.contact;

import java.util.ArrayList;
import java.util.List;

public class PostReplyData extends ContractBase {
    public PostCommentInfo comment;
    public List<PostReplyInfo> replys;
    public int reply_total; // 回复总数

    /**
     * Returns the position of the first reply with the same reply_id, or -1 when there is none or
     * when either side is null or empty.
     */
    private int getIndex(PostReplyInfo reply) {
        if (reply != null && replys != null && replys.size() > 0) {
            for (int i = 0; i < replys.size(); i++) {
                if (replys.get(i).reply_id == reply.reply_id) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void addMore(PostReplyData more) {
        if (more != null) {
            if (replys == null) {
                replys = new ArrayList<>();
            }
            if (replys != null && replys.size() != 0) {
                if (more.replys == null) {
                    return;
                }
                for (PostReplyInfo reply : more.replys) {
                    //删除，保证新添加的在最后位置
                    int index = getIndex(reply);
                    if (index != -1) {
                        replys.remove(index);
                    }
                    replys.add(reply);
                }
            } else {
                this.replys = more.replys;
            }
        }
    }

    public void addMore(PostReplyInfo reply) {
        if (reply != null) {
            if (replys == null) {
                replys = new ArrayList<>();
            }
            // PostReplyInfo does not override equals, so this skips only the exact same instance,
            // unlike the reply_id match used when merging a page.
            if (!replys.contains(reply)) {
                replys.add(reply);
            }
        }
    }

    public void clear() {
        if (replys != null) {
            replys.clear();
        }

    }

    /**
     * 帖子已删除
     */
    public boolean isDeleted() {
        return status == STATUS_POST_DELETED;
    }

    public boolean isIllegal() {
        return status == STATUS_POST_ILLEGAL_CHARACTER;
    }
}
