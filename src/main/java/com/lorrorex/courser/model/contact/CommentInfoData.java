/*
 * Paged comment list for a course. addMore merges another page's comments into this one, and
 * getCurrentSize and getTotalCount compare the number held with the server total. clear empties
 * the list in place.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

/**
 * @Description 课程详情评论列表
 */
public class CommentInfoData extends ContractBase {
	
	public int comment_display;
	
	public int total;
	
	public float comment_rate;
	
	public int commented;

	public List<CommentData> comments;
	
	public void addMore(CommentInfoData data){
		if(null == data){
			return;
		}
		if(null == comments || comments.size() == 0 ){
			comments = data.comments;
		}else if(data.comments != null){
			for(CommentData comment: data.comments){
				// contains relies on CommentData.equals, which is Object identity because
				// CommentData defines none.
				if(!comments.contains(comment)){
					comments.add(comment);
				}
			}
		}
	}
	
	public List<CommentData> getComments() {
		return comments;
	}
	
	public int getCurrentSize(){
		return comments == null? 0:comments.size();
	}
	
	public int getTotalCount(){
		return total;
	}

	public void clear() {
		if(comments != null){
			comments.clear();
		}
	}
}
