/*
 * Base for response objects. status carries the server result code, where 0 means success, and
 * error_info carries its text. The constants name known codes, and each is... helper compares
 * status with one of them. Subclasses add their own payload and further checks over the same
 * status field.
 */
package com.lorrorex.courser.model.contact;

/**
 * 协议的基类
 * 
 * 所有的协议请求和反馈均包含状态和信息
 * 
 */
public class ContractBase {

	/**
	 * 返回通常的状态
	 */
	public static final int STATUS_SUCCESS = 0;
	/**
	 * Codes are grouped by feature area rather than by numeric order, so check for an existing
	 * value before adding a new constant.
	 */
	public static final int STATUS_PARAM_VALUE_ERROR = 6;
	public static final int STATUS_PHONE_NUMBER_REGISTERED = 11;
	public static final int STATUS_VERIFY_CODE_FAILED = 12;
	public static final int STATUS_PHONE_NUMBER_NOT_EXIST = 13;
	public static final int STATUS_PWD_FAILED = 17;
	public static final int STATUS_SESSION_TIMEOUT = 16;
	public static final int STATUS_SIGN_IN_OTHER_DEVICE = 29;
	
	/**
	 * 聊天室相关 
	 */
	public static final int STATUS_CHATROOM_BANNED = 30;
	public static final int STATUS_CHATROOM_GRANT_ADMIN_OF_ORDER_TEACHER = 32;
	public static final int STATUS_CHATROOM_NOT_OPEN = 34;
	/** 昵称存在敏感词 */
	public static final int STATUS_ERROR_NICKNAME = 27;
	/**
	 * 交易相关 
	 */
	public static final int STATUS_ILLEGAL_ORDER = 22;
	public static final int STATUS_CAN_NOT_BUY_FREE_GIFT = 52;
	
	/**
	 * 评论相关
	 */
	public static final int STATUS_POST_DELETED = 61;
	public static final int STATUS_POST_ILLEGAL_CHARACTER = 64;
	/**
	 * STATUS_POST_GAG and STATUS_MYLESSONS_NOT_FINISH both equal 65. A status of 65 therefore
	 * satisfies the checks for either, and the request that produced it decides which meaning
	 * applies.
	 */
	public static final int STATUS_POST_GAG = 65;
	public static final int STATUS_MYLESSONS_NOT_FINISH = 65;
	public static final int STATUS_REWARD_MAX_ERROR = 66;
	
	/**
	 * 支付相关 
	 */
	public static final int STATUS_LACK_CNY = 21;
	/** 订单已过期 */
	public static final int STATUS_ORDER_OUT_OF_TIME = 71;
	/** 宝贝下架 */
	public static final int STATUS_ORDER_OUT_OF_SERVICE = 73;
	/** 在线直播，otidinfo已创建，未开始直播 */
	public static final int STATUS_VIDEO_LIVE_NOT_STARTED = 74;
	/** 在线直播，otidinfo已直播结束 */
	public static final int STATUS_VIDEO_LIVE_FINISHED = 75;
	/** 在线直播，同一个直播间的otidinfo重复购买 */
	public static final int STATUS_VIDEO_LIVE_ORDER_EXIST = 77;
	/** 账号被冻结 */
	public static final int STATUS_ACCOUNT_FORBIDDEN = 78;
	public static final int STATUS_PRODUCT_LACK_MALL = 70;

	/** 昵称重复 */
	public static final int STATUS_REPEAT_NICKNAME = 79;
	
	/**
	 * 返回状态
	 * <p/>
	 * 0: 正常 其余为异常状态码
	 */
	public int status;

	/**
	 * 错误描述
	 */
	public String error_info;

	public String suggest_name;

	/**
	 * True only for status 52.
	 */
	public boolean canNotBuy() {
		return this.status == STATUS_CAN_NOT_BUY_FREE_GIFT;
	}
	
	public String getErrorInfo() {
		return error_info;
	}

	public int getStatus() {
		return status;
	}

	public boolean isIllegalOrder() {
		return this.status == STATUS_ILLEGAL_ORDER;
	}

	public boolean isOrderOutOfTime() {
		return this.status == STATUS_ORDER_OUT_OF_TIME;
	}

	/** 服务下架 */
	public boolean isOutOfService() {
		return this.status == STATUS_ORDER_OUT_OF_SERVICE;
	}

	public boolean isProductLackMall() {
		return this.status == STATUS_PRODUCT_LACK_MALL;
	}

	/**
	 * True only for status 0. Every other code, including ones with no constant here, counts as
	 * not successful.
	 */
	public boolean isSeccuss() {
		return this.status == STATUS_SUCCESS;
	}

	@Override
	public String toString() {
		// Course and CourseSubVideo append this text after their own fields.
		return "ContractBase" + "[status=" + status + "," + "error_info="
				+ error_info + "]";
	}

}
