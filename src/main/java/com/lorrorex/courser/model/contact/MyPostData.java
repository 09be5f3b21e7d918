/*
 * Paged list of the user's posts with the server's post_total; addMore adopts the first page's
 * list and then appends only posts not already contained, going by Post.equals.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

/**
 * 用户帖子信息序列化接口
 * 
 */
public class MyPostData extends ContractBase {
	public int post_total;

	public List<Post> posts;

	public void addMore(MyPostData mData) {
		if (mData != null) {
			if (posts == null || posts.size() == 0) {
				posts = mData.posts;
			} else {
				for (Post item : mData.posts) {
					if (!posts.contains(item)) {
						posts.add(item);
					}
				}
			}
		}
	}

	public int getCurrentSize() {
		return posts == null ? 0 : posts.size();
	}

	public int getTotalCount() {
		return post_total;
	}

	public List<Post> getPosts() {
		return posts;
	}

	public void clear() {
		if (posts != null) {
			posts.clear();
		}
	}
}
