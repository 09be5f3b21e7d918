package com.lorrorex.courser.model.contact;

import java.util.ArrayList;
import java.util.List;

public class PostReplyData extends ContractBase {
    public PostCommentInfo comment;
    public List<PostReplyInfo> replys;
    public int reply_total; // 回复总数

    /**
     * Position of the first reply with the same reply_id. Returns -1 when there is no match or
     * when either side is null.
     */
    private int getIndex(PostReplyInfo post) {
        if (post != null && replys != null && replys.size() > 0) {
            for (int i = 0; i < replys.size(); i++) {
                if (replys.get(i).reply_id == post.reply_id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A reply whose id already exists is moved to the end with the new object, so ids stay unique.
     * A null or empty current list is replaced by more's list object.
     */
    public void addMore(PostReplyData more) {
        if (more != null) {
            if (replys == null) {
                replys = new ArrayList<>();
            }
            if (replys != null && replys.size() != 0) {
                if (more.replys == null) {
                    return;
                }
                for (PostReplyInfo post : more.replys) {
                    //删除，保证新添加的在最后位置
                    int index = getIndex(post);
                    if (index != -1) {
                        replys.remove(index);
                    }
                    replys.add(post);
                }
            } else {
                this.replys = more.replys;
            }
        }
    }

    /**
     * contains relies on PostReplyInfo.equals. No equals is declared there, so this compares
     * object identity, not reply_id.
     */
    public void addMore(PostReplyInfo post) {
        if (post != null) {
            if (replys == null) {
                replys = new ArrayList<>();
            }
            if (!replys.contains(post)) {
                replys.add(post);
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
