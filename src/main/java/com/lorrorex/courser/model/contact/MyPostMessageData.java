/*
 * One notification about the user's forum activity: the message, post and comment ids, the
 * sender's identity and role, and the quoted reply text and images. The int fields hold codes
 * named by the constants: msg_type 1 to 3 for post, comment and reply plus 4 for an entry with no
 * detail, role 0 to 3, sex 0 to 2, and anonymous 0 or 1.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

/**
 * 用户帖子消息实体类
 * 
 * 
 */
public class MyPostMessageData extends ContractBase {

	/**
	 * msg_type 消息类型:1-贴子 2-评论 3-答复
	 */
	public final static int MSG_POST = 1;
	public final static int MSG_COMMENT = 2;
	public final static int MSG_REPLIED = 3;
	/**
	 * Code 4 is the value isNotHasDetail checks for and is not one of the three types listed
	 * above.
	 */
	public final static int NOT_HAS_DETAIL = 4;

	/**
	 * 消息标识
	 */
	public int msg_id;

	/**
	 * 帖子标识
	 */
	public int post_id;

	/**
	 * 评论标识
	 */
	public int comment_id;

	/**
	 * user_id 用户标识
	 */
	public int user_id;

	/**
	 * post_owner 楼主标识
	 */
	public int post_owner;

	/**
	 * user_icon 头像链接
	 */
	public ImageInfo user_icon;

	/**
	 * 账号别名
	 */
	public String user_name;

	/**
	 * 角色类型
	 */
	public final static int ROLE_STUDENT = 0;
	public final static int ROLE_TEACHER = 1;
	public final static int ROLE_SUBJECT = 2;
	public final static int ROLE_ASSISTANT = 3;

	/**
	 * 角色:0-学生 1-明星老师 2-学科组长 3-答疑助手
	 */
	public int role;

	/**
	 * 性别
	 */
	public final static int MAN = 0;
	public final static int FEMALE = 1;
	public final static int SEX_UNKOWN = 2;
	public int sex;



	/**
	 * 发贴时间
	 */
	public long post_time;

	/**
	 * 文字内容
	 */
	public String text_content;

	/**
	 * 消息类型:1-贴子 2-评论 3-答复
	 */
	public int msg_type;

	/**
	 * 引用的内容
	 */
	public String replied_content;

	/**
	 * 回复的ID
	 */
	public int replied_id;

	/**
	 * 回复图片
	 */
	public List<ImageInfo> replied_image_content;

	/**
	 * anonymous 是否匿名:0-否 1是
	 */
	public final static int ANONYMOUS_FALSE = 0;
	public final static int ANONYMOUS_TRUE = 1;
	public int anonymous;

	public boolean isAnonymous() {
		// Only the value 1 counts as anonymous; any other number, not just 0, returns false.
		return anonymous == ANONYMOUS_TRUE ? true : false;
	}

	public boolean isNotHasDetail() {
		return msg_type == NOT_HAS_DETAIL;
	}

	public boolean isPostOwner() {
		// Compares the sender's user_id with the post_owner id, so it is true when the author of
		// this message owns the post.
		return user_id == post_owner;
	}

	@Override
	public String toString() {
		return "MyPostMessageData{" + "msg_id=" + msg_id + ", post_id="
				+ post_id + ", comment_id=" + comment_id + ", user_id="
				+ user_id + ", user_icon=" + user_icon + ", user_name='"
				+ user_name + '\'' + ", sex=" + sex + ", post_time="
				+ post_time + ", text_content='" + text_content + '\''
				+ ", msg_type=" + msg_type + ", replied_content='"
				+ replied_content + '\'' + ", replied_id=" + replied_id
				+ ", replied_image_content=" + replied_image_content + '}';
	}
}
