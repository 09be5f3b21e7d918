/*
 * Holds a post with its hot comments and ordinary comments and presents them as one flat sequence,
 * hot comments first. size and getPostCommentInfo share this flat numbering. Paging merges only
 * the ordinary list, while remove and updatePostCommentInfo act on both lists.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

/**
 * 微帖评论数据列表
 */
public class PostCommentData extends ContractBase {
	public List<PostCommentInfo> hot_comments;
    public List<PostCommentInfo> comments;
    public Post post;

    public PostCommentData() {
    }

    private int getIndex(PostCommentInfo comment) {
        int index = -1;
        if (comment != null && comments != null && comments.size() > 0) {
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i).comment_id == comment.comment_id) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * With no local comments, the incoming list is adopted by reference. Otherwise a comment whose
     * comment_id is already known is moved to the end with its new data; for example, local
     * [a,b,c] merged with [b,d] gives [a,c,b,d]. The incoming hot_comments and post are ignored.
     */
    public void addMore(PostCommentData data) {
        if (data == null || data.comments == null)
            return;
        if (this.comments == null || this.comments.size() == 0) {
            this.comments = data.comments;
        } else {
            for (PostCommentInfo comment : data.comments) {
                // 已存在的评论先移除，再追加到末尾
                int i = getIndex(comment);
                if (i != -1)
                    this.comments.remove(i);
                this.comments.add(comment);
            }
        }
    }
    
	/**
	 * Appends one comment only when comments already exists and contains finds no equal entry; if
	 * comments is null, the comment is dropped.
	 */
	public void addMore(PostCommentInfo info) {
		if (info != null && comments != null) {
			if (!this.comments.contains(info))
				this.comments.add(info);
		}
	}

    public void clear() {
    	if (this.comments != null)
    		this.comments.clear();
    	if (this.hot_comments != null)
    		this.hot_comments.clear();
    }

    /**
     * Maps a flat position to a comment, setting attribute to 2 on a hot comment before returning
     * it. For example, with 3 hot comments, location 1 gives hot_comments[1] and location 4 gives
     * comments[1].
     */
    public PostCommentInfo getPostCommentInfo(int location) {
    	if (hot_comments != null && hot_comments.size() > 0) {
			int index = location;
			if (index < hot_comments.size()) {
				PostCommentInfo info = hot_comments.get(index);
				info.attribute = 2;
				return info;
			} else {
				index -= hot_comments.size();
				return comments.get(index);
			}
		} else {
			return comments.get(location);
		}
    }
    
    public boolean isDeleted() {
        return this.status == STATUS_POST_DELETED;
    }

    /**
     * True only when location equals hot_comments.size() + 1, for example 4 with 3 hot comments;
     * always false when there are none.
     */
    public boolean isEndOfHotComment(int location) {
        return hot_comments != null &&hot_comments.size() > 0 && location - 1 == hot_comments.size();
    }

    public boolean isIllegal() {
        return this.status == STATUS_POST_ILLEGAL_CHARACTER;
    }

	public boolean remove(PostCommentInfo info) {
		boolean isRemoved = false;
		if (info != null) {
			if (hot_comments != null && hot_comments.contains(info)) {
				hot_comments.remove(info);
				isRemoved = true;
			}
			if (comments != null && comments.contains(info)) {
				comments.remove(info);
				isRemoved = true;
			}
		}
		return isRemoved;
	}

	public int size() {
        int size = 0;
        if (comments != null) {
            size += comments.size();
        }
        if (hot_comments != null) {
            size += hot_comments.size();
        }
        return size;
    }

	/**
	 * Replaces the entry with the same comment_id in place, keeping its position. hot_comments is
	 * searched first and takes precedence, so comments is searched only when no hot match exists.
	 */
	public void updatePostCommentInfo(PostCommentInfo info) {
		int index = -1;
		if (hot_comments != null && hot_comments.size() > 0) {
			for (int i = 0; i < hot_comments.size(); i++) {
				if (hot_comments.get(i).comment_id == info.comment_id) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				hot_comments.remove(index);
				hot_comments.add(index, info);
				return;
			}
		}
		if (comments != null && comments.size() > 0) {
			for (int i = 0; i < comments.size(); i++) {
				if (comments.get(i).comment_id == info.comment_id) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				comments.remove(index);
				comments.add(index, info);
			}
		}
	}
	
	
}
