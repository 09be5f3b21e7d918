/*
 * Holds the link constants the app routes by: almost all are custom-scheme URIs made of the SCHEME
 * prefix plus a page name. HTTP_SCHEME is just "http" with no "://", so a prefix test against it
 * also accepts https links. Some descriptions name pages that share one URI, such as
 * SCHEME_DISCOVER and SCHEME_DISCOVER_TAB, or SCHEME_CHAT and SCHEME_CHAT_ROOM.
 */
package com.lorrorex.courser.util;

public class SchemeConstants {
	
	/** scheme: 登录页面 */
	public static final String SCHEME_LOGIN = "lexuegaokao://login";
	/** scheme: 注册页面 */
	public static final String SCHEME_REGISTER = "lexuegaokao://register";
	
	/** scheme: 分享 */
	public static final String SCHEME_SHARE = "lexuegaokao://share";
	
	/** scheme: 商品详情 */
	public static final String SCHEME_PRODUCT_DETAIL = "lexuegaokao://productDetail";
	
	/** scheme: 我的订单 */
	public static final String SCHEME_MY_ORDER_LIST = "lexuegaokao://myOrderList";
	
	/** scheme: 个人信息页面 */
	public static final String SCHEME_PERSONAL_INFO = "lexuegaokao://personalInfo";
	
	/** scheme: 我的优惠券 */
	public static final String SCHEME_MY_COUPON = "lexuegaokao://myCoupon";
	
	/** scheme: 交费记录页 */
	public static final String SCHEME_PAY_HISTORY = "lexuegaokao://payHistory";
	
	/** scheme: 意见反馈页面 */
	public static final String SCHEME_FEEDBACK = "lexuegaokao://feedback";
	
	public static final String SCHEME_MY_COURSES = "lexuegaokao://myCourses";
	public static final String SCHEME_MY_FOLLOW_TEACHERS = "lexuegaokao://myFollowTeachers";
	public static final String SCHEME_MY_COLLECTION_COURSES = "lexuegaokao://myCollectionCourses";
	/**
	 * SCHEME_TEACHER, SCHEME_TEACHER_ENTRY and SCHEME_TEACHER_MAIN all hold the same value, so
	 * comparing a received link against them cannot tell them apart. The detail, album and fans
	 * links add a path after it.
	 */
	public static final String SCHEME_TEACHER = "lexuegaokao://teacher";
	public static final String SCHEME_VIDEO_LIST = "lexuegaokao://videoList";
	/**
	 * Same value as SCHEME_PUB_LIST, SCHEME_PUB_DETAIL and SCHEME_PUB_FEED.
	 */
	public static final String SCHEME_PUB = "lexuegaokao://pub";
	/**
	 * Unlike the other lower-camel page names, this path starts with capitals, so a case-sensitive
	 * match must use LXPlan exactly.
	 */
	public static final String SCHEME_LX_PLAN = "lexuegaokao://LXPlan";
	/** scheme: 校园 */
	public static final String SCHEME_CAMPUS = "lexuegaokao://campus";
	
	/** scheme 前缀 */
	public static final String SCHEME = "lexuegaokao://";
	
	/** scheme: 首页 */
	public static final String SCHEME_HOME = "lexuegaokao://home";
	
	/** scheme: 老师入口页面*/
	public static final String SCHEME_TEACHER_ENTRY = "lexuegaokao://teacher";
	
	/** scheme: 发现 */
	public static final String SCHEME_DISCOVER = "lexuegaokao://discover";
	
	/** scheme: 我的*/
	public static final String SCHEME_ME = "lexuegaokao://me";
	
	/** scheme: 聊天tab页面 */
	public static final String SCHEME_CHAT = "lexuegaokao://chat";
	
	/** scheme: 教务列表页面 */
	public static final String SCHEME_PUB_LIST = "lexuegaokao://pub";
	
	/** scheme: 发现页面*/
	public static final String SCHEME_DISCOVER_TAB = "lexuegaokao://discover";
	
	/** scheme: 刷题页面 */
	public static final String SCHEME_EXAM = "lexuegaokao://exam";
	
	/** scheme: 商城页面*/
	public static final String SCHEME_MALL = "lexuegaokao://mall";
	
	/** scheme: 直播页面*/
	public static final String SCHEME_LIVE = "lexuegaokao://live";
	
	/** scheme: 录播页面 */
	public static final String SCHEME_VIDEO = "lexuegaokao://video";
	
	/** scheme: 老师主页 */
	public static final String SCHEME_TEACHER_MAIN = "lexuegaokao://teacher";
	
	/** scheme: 直接访问链接 */
	public static final String HTTP_SCHEME = "http";
	
	/** scheme: 教务信息详情 */
	public static final String SCHEME_PUB_DETAIL = "lexuegaokao://pub";
	
	/** scheme: 直播间 */
	public static final String SCHEME_LIVE_ROOM = "lexuegaokao://live";
	
	/** scheme: 老师详情 */
	public static final String SCHEME_TEACHER_DETAIL = "lexuegaokao://teacher/detail";
	
	/** scheme: 老师相册 */
	public static final String SCHEME_TEACHER_ALBUM = "lexuegaokao://teacher/album";
	
	/** scheme: 老师粉丝 */
	public static final String SCHEME_TEACHER_FANS = "lexuegaokao://teacher/fans";
	
	/** scheme: 教务动态 */
	public static final String SCHEME_PUB_FEED = "lexuegaokao://pub";
	
	/** scheme: 聊天详情 */
	public static final String SCHEME_CHAT_ROOM = "lexuegaokao://chat";
	
	/** scheme: 支付*/
	public static final String SCHEME_PAY = "lexuegaokao://pay";
	
	public static final String SCHEME_TASK = "lexuegaokao://task";
	
	/**
	 * Same value as SCHEME_MALL.
	 */
	public static final String SCHEME_MALL_HOME = "lexuegaokao://mall";
	
	/**
	 * Same value as SCHEME_LIVE and SCHEME_LIVE_ROOM.
	 */
	public static final String SCHEME_LIVE_STREAM = "lexuegaokao://live";
	
	public static final String SCHEME_SKIP_VOLUNTEER = "lexuegaokao://skipVolunteer";
}
