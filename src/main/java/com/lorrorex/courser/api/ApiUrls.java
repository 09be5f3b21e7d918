/*
 * Collects the app's server endpoints as public static final format strings, each built by
 * appending a path and query to one of the ApiConfig base URLs (API_URL, API_URL_SECURE,
 * COLLEGE_URL or POST_URL). Callers fill a template with String.format and must pass arguments in
 * the exact order of its placeholders. A %d slot needs an integer type such as int or long and
 * throws on a String. A %s slot takes any object's text, and null becomes the word null. Many
 * endpoints come in sibling forms that differ only by an extra sid or an extra paging parameter.
 */
package com.lorrorex.courser.api;

import com.lorrorex.courser.guide.ApiConfig;

/**
 * Serves only as a holder for constants; it declares no methods and no instance fields, so nothing
 * needs to be constructed to use it.
 */
public class ApiUrls {

    /**
     * Built on the college base rather than the API base; score and subject are %d and need
     * integers, province is %s, so formatting 600, "p", 1 yields
     * college/suggest_summary?score=600&province=p&subject=1 after the base.
     */
    public static final String suggestSummaryUrl = ApiConfig.COLLEGE_URL + "college/suggest_summary?score=%d&province=%s&subject=%d";
    // Push notification device token.
    public static final String pushIdUrl = ApiConfig.API_URL + "user/pushid?did=%s&pushid=%s";

    // -- User ---------------------------------------------------------------
    // 用户注册
    // Register.
    public static final String registerTelnumUrl = ApiConfig.API_URL_SECURE
            + "user/register/telnum?telnum=%s&did=%s";

    /**
     * Takes verify_code before did, so the String.format arguments must follow that order; like
     * the telnum step above, it sits on the secure base.
     */
    public static final String registerVerifyUrl = ApiConfig.API_URL_SECURE
            + "user/register/verify?verify_code=%s&did=%s";

    /**
     * Has only a did placeholder; no password value is formatted into this template.
     */
    public static final String registerPswdUrl = ApiConfig.API_URL_SECURE
            + "user/register/pswd?did=%s";

    // Login
    public static final String loginUrl = ApiConfig.API_URL_SECURE + "user/login?did=%s";

    /**
     * Secure base with only did in the query; no other login data is part of the template.
     */
    public static final String thirdPartyLoginUrl = ApiConfig.API_URL_SECURE
            + "user/third_party/login?did=%s";

    // 用户登出
    public static final String logoutUrl = ApiConfig.API_URL + "user/logout?sid=%s";

    /**
     * Secure base followed directly by a query with no path, so formatting session id s yields the
     * base immediately followed by ?sid=s.
     */
    public static final String plainServerRoot = ApiConfig.API_URL_SECURE + "?sid=%s";

    // 重置密码
    public static final String resetPswdTelnumUrl = ApiConfig.API_URL_SECURE
            + "user/reset_pswd/telnum?telnum=%s&did=%s";

    /**
     * Same argument order as the registration verify step: code first, then did.
     */
    public static final String resetPswdVerifyUrl = ApiConfig.API_URL_SECURE
            + "user/reset_pswd/verify?verify_code=%s&did=%s";

    /**
     * Like the registration password step, only did is formatted in.
     */
    public static final String resetPswdUrl = ApiConfig.API_URL_SECURE
            + "user/reset_pswd/pswd?did=%s";

    // 绑定手机号
    public static final String bindTelnumUrl = ApiConfig.API_URL_SECURE
            + "user/bind/telnum?telnum=%s&sid=%s";

    /**
     * Built on API_URL, while bindTelnumUrl just above uses the secure base; both take the session
     * id as the last argument.
     */
    public static final String bindVerifyUrl = ApiConfig.API_URL + "user/bind/verify?verify_code=%s&sid=%s";

    /**
     * Just the secure base with no path and no placeholders, so it can be used without
     * String.format and callers append what they need.
     */
    public static final String plainServerRootAlt = ApiConfig.API_URL_SECURE + "";

    // 用户图标上传
    public static final String uploadUserIconUrl = ApiConfig.API_URL
            + "user/upload/usericon?type=%s&sid=%s";

    // 设置用户属性值
    public static final String setProfileUrl = ApiConfig.API_URL_SECURE
            + "user/setprofile?sid=%s";

    // 查看用户属性值
    public static final String profileUrl = ApiConfig.API_URL_SECURE + "user/profile?sid=%s";

    // 账户余额
    public static final String balanceUrl = ApiConfig.API_URL + "user/balance?sid=%s";

    // 续费
    public static final String renewUrl = ApiConfig.API_URL + "user/renew?sid=%s";

    /**
     * The register_v2 group sits entirely on the secure base; telnum takes the number and then
     * did.
     */
    public static final String registerV2TelnumUrl = ApiConfig.API_URL_SECURE + "user/register_v2/telnum?telnum=%s&did=%s";
    /**
     * Takes verify_code first and did second.
     */
    public static final String registerV2LoginUrl = ApiConfig.API_URL_SECURE + "user/register_v2/login?verify_code=%s&did=%s";
    /**
     * The only register_v2 template formatted with sid instead of did.
     */
    public static final String registerV2BindUrl = ApiConfig.API_URL_SECURE + "user/register_v2/bind?sid=%s";
    /**
     * Takes only did; nothing else is formatted into the query.
     */
    public static final String registerV2ResetPswdUrl = ApiConfig.API_URL_SECURE + "user/register_v2/reset_pswd?did=%s";


    //学校列表
    public static final String schoolsUrl = ApiConfig.API_URL + "user/schools?province=%s&city=%s&area=%s";
    //关注
    public static final String followUrl = ApiConfig.API_URL + "user/follow?teacher_id=%s&sid=%s";
    //取关
    public static final String unfollowUrl = ApiConfig.API_URL + "user/unfollow?teacher_id=%s&sid=%s";
    //老师列表
    public static final String teachersUrl = ApiConfig.API_URL + "user/teachers?sid=%s&pagesize=%d";
    /**
     * Paging form of teachersUrl where pagesize is a %s slot rather than %d, so either a number or
     * a string may be passed; lasttid is the extra paging parameter after it.
     */
    public static final String teachersPagedUrl = ApiConfig.API_URL + "user/teachers?sid=%s&pagesize=%s&lasttid=%s";

    //Layout
    public static final String layoutEntryUrl = ApiConfig.API_URL + "layout/entry";

    //个人相册
    //上传照片
    public static final String albumUploadUrl = ApiConfig.API_URL + "user/album/upload?sid=%s";
    /**
     * Same path as albumUploadUrl plus photo_id, which is %d and needs an integer argument.
     */
    public static final String albumUploadPhotoUrl = ApiConfig.API_URL + "user/album/upload?sid=%s&photo_id=%d";
    //照片列表
    public static final String albumListUrl = ApiConfig.API_URL + "user/album/list?sid=%s&page_size=%d&&page=%d";
    //删除照片
    public static final String albumDeleteUrl = ApiConfig.API_URL + "user/album/delete?sid=%s&photo_id=%d";

    //用户反馈
    public static final String suggestionFeedbackUrl = ApiConfig.POST_URL + "user/suggestion_feedback?sid=%s";

    // 用户权限获取
    public static final String roleUrl = ApiConfig.API_URL + "user/role?sid=%s";

    // -- Video --------------------------------------------------------------
    // 视频详情
    public static final String videoDetailUrl = ApiConfig.API_URL + "video/detail?vid=%s&sid=%s";
    /**
     * Omits sid; only vid is formatted in, and as %s it accepts either a number or a string.
     */
    public static final String videoDetailSimpleUrl = ApiConfig.API_URL + "video/detail?vid=%s";
    //视频列表
    public static final String videoListUrl = ApiConfig.API_URL + "video/list?pagesize=%d";
    /**
     * The video list templates cover every combination of an optional lastvid and an optional sid;
     * here pagesize is first and sid second.
     */
    public static final String videoListSidUrl = ApiConfig.API_URL + "video/list?pagesize=%d&sid=%s";
    /**
     * lastvid comes before pagesize, both %d, so formatting 120 and 20 gives
     * video/list?lastvid=120&pagesize=20; swapping the two integers would still format but would
     * send the wrong values.
     */
    public static final String videoListLastUrl = ApiConfig.API_URL + "video/list?lastvid=%d&pagesize=%d";
    /**
     * Arguments in order lastvid, pagesize, sid; the two integers come first and the session id
     * last.
     */
    public static final String videoListLastSidUrl = ApiConfig.API_URL + "video/list?lastvid=%d&pagesize=%d&sid=%s";
    //视频搜索
    public static final String videoSearchUrl = ApiConfig.API_URL + "video/search?keyword=%s";
    /**
     * Puts sid before keyword, whereas videoSearchUrl has only keyword; String.format inserts the
     * keyword text unchanged, so any URL encoding has to be done by the caller beforehand.
     */
    public static final String videoSearchSidUrl = ApiConfig.API_URL + "video/search?sid=%s&keyword=%s";
    // 视频点赞
    public static final String videoPraiseUrl = ApiConfig.API_URL + "video/praise?vid=%d&sid=%s";
    // 视频差评
    public static final String videoCriticalUrl = ApiConfig.API_URL + "video/critical?vid=%d&sid=%s";
    // 视频收藏
    public static final String videoCollectUrl = ApiConfig.API_URL + "video/collect?vid=%d&collect=%s&sid=%s";
    // 视频播放
    public static final String plainServerRootPay = ApiConfig.API_URL_SECURE + "?vid=%d&sid=%s";
    /**
     * Secure base with the video/play path; vid is %d and sid follows it.
     */
    public static final String videoPlayUrl = ApiConfig.API_URL_SECURE + "video/play?vid=%d&sid=%s";
    // 上报播放进度
    public static final String videoProgressUrl = ApiConfig.API_URL + "video/progress?vid=%d&sid=%s&progress=%d&timer=%d&max_progress=%d";
    // 视频购买聊天室
    public static final String videoBuyChatUrl = ApiConfig.API_URL + "video/buychat?vid=%d&sid=%s";

    // 我的视频列表
    public static final String videoMyListUrl = ApiConfig.API_URL + "video/mylist?sid=%s&pagesize=%d";
    /**
     * Paging form of videoMyListUrl, with sid first, then lastvid and pagesize, both %d.
     */
    public static final String videoMyListLastUrl = ApiConfig.API_URL + "video/mylist?sid=%s&lastvid=%d&pagesize=%d";
    //视频分享统计
    public static final String videoSharedUrl = ApiConfig.API_URL + "video/shared?vid=%s&sid=%s&plat=%s&type=%s&url=%s";
    //视频科目
    public static final String videoSubjectsUrl = ApiConfig.API_URL + "video/subjects";
    /**
     * Same path as videoSubjectsUrl with the session id added as the only placeholder.
     */
    public static final String videoSubjectsSidUrl = ApiConfig.API_URL + "video/subjects?sid=%s";
    // 购买视频列表
    public static final String videoBuyListUrl = ApiConfig.API_URL + "video/buy_list?sid=%s&pagesize=%d";
    /**
     * Paging form of videoBuyListUrl, using the same sid, lastvid, pagesize order as the mylist
     * variant.
     */
    public static final String videoBuyListLastUrl = ApiConfig.API_URL + "video/buy_list?sid=%s&lastvid=%d&pagesize=%d";
    // 收藏视频列表
    public static final String videoCollectListUrl = ApiConfig.API_URL + "video/collect_list?sid=%s&pagesize=%d";
    /**
     * Paging form of videoCollectListUrl with the same argument order as the other lastvid list
     * templates.
     */
    public static final String videoCollectListLastUrl = ApiConfig.API_URL + "video/collect_list?sid=%s&lastvid=%d&pagesize=%d";

    //视频筛选条件
    public static final String videoFiltersUrl = ApiConfig.API_URL + "video/filters";
    /**
     * No placeholders, so it can be used as is.
     */
    public static final String videoAllUrl = ApiConfig.API_URL + "video/all";
    /**
     * subject_id is %d and needs an integer.
     */
    public static final String videoListReadUrl = ApiConfig.API_URL + "video/list_read?subject_id=%d";
    //视频评论
    public static final String videoCommentSaveUrl = ApiConfig.API_URL + "video/comment_save";
    /**
     * Neither the comment save nor the reply save template has any placeholders.
     */
    public static final String videoReplySaveUrl = ApiConfig.API_URL + "video/reply_save";
    /**
     * Argument order is sid, vid, type, page, page_size; vid, page and page_size are %d while sid
     * and type are %s.
     */
    public static final String videoCommentListSidUrl = ApiConfig.API_URL + "video/comment_list?sid=%s&vid=%d&type=%s&page=%d&page_size=%d";
    /**
     * Same as the sid form minus sid, so formatting 15, "a", 1, 20 gives
     * video/comment_list?vid=15&type=a&page=1&page_size=20.
     */
    public static final String videoCommentListUrl = ApiConfig.API_URL + "video/comment_list?vid=%d&type=%s&page=%d&page_size=%d";

    //消息
    public static final String messageSendUrl = ApiConfig.API_URL + "message/student_send_msg";
    /**
     * msg_size is fixed at 20 inside the template, so callers cannot pick a page size; vid and
     * last_msg_id are %d.
     */
    public static final String studentLatestMsgsUrl = ApiConfig.API_URL + "message/student_latest_msgs?sid=%s&vid=%d&last_msg_id=%d&msg_size=20";
    /**
     * History counterpart with the same fixed msg_size of 20, but paged by prev_msg_id instead of
     * last_msg_id.
     */
    public static final String studentHistoryMsgsUrl = ApiConfig.API_URL + "message/student_history_msgs?sid=%s&vid=%d&prev_msg_id=%d&msg_size=20";
    /**
     * Only the session id is formatted in.
     */
    public static final String unreadChatListUrl = ApiConfig.API_URL + "message/unread_chat_list?sid=%s";
    /**
     * No placeholders.
     */
    public static final String msgReadUrl = ApiConfig.API_URL + "message/msg_read";

    // 获取版本号
    public static final String versionUrl = ApiConfig.API_URL + "version";

    // 欢迎页
    public static final String welcomeUrl = ApiConfig.API_URL + "user/welcome";

    // Track user behavior.
    public static final String logUrl = ApiConfig.API_URL + "log?key=%s";
    /**
     * logUrl with a sid placeholder added; EventLogger instead appends &sid= by hand to the
     * formatted logUrl.
     */
    public static final String logSidUrl = ApiConfig.API_URL + "log?key=%s&sid=%s";

    // 退出跳转
    public static final String exitForwardUrl = ApiConfig.API_URL + "exit/forward";

    // 任务列表
    public static final String taskRewardUrl = ApiConfig.API_URL + "task/reward?sid=%s&taskid=%s";
    /**
     * Only sid; taskRewardUrl above adds taskid after it.
     */
    public static final String taskListUrl = ApiConfig.API_URL + "task/list?sid=%s";

    //习题集
    public static final String questionPaperUrl = ApiConfig.API_URL + "question/paper?vid=%d&sid=%s";
    //文件上传
    public static final String questionUploadUrl = ApiConfig.API_URL + "question/upload?type=%s&sid=%s";
    //上传习题集
    public static final String questionUploadPaperUrl = ApiConfig.API_URL + "question/upload_paper?vid=%d&sid=%s";
    //习题集上次完成情况
    public static final String questionLastPaperUrl = ApiConfig.API_URL + "question/last_paper?vid=%d&sid=%s";

    // Banner列表
    public static final String bannerListUrl = ApiConfig.API_URL + "banner/list";

    // 老师列表
    public static final String teacherListUrl = ApiConfig.API_URL + "teacher/list?pagesize=%d";
    /**
     * Paging form where lasttid comes before pagesize, both %d.
     */
    public static final String teacherListLastUrl = ApiConfig.API_URL + "teacher/list?lasttid=%d&pagesize=%d";
    /**
     * teacher_id is %s here, while the teacher video and fans list templates below take it as %d.
     */
    public static final String teacherDetailUrl = ApiConfig.API_URL + "teacher/detail?teacher_id=%s&sid=%s";
    /**
     * Same as teacherDetailUrl without the session id.
     */
    public static final String teacherDetailPlainUrl = ApiConfig.API_URL + "teacher/detail?teacher_id=%s";
    /**
     * In all four teacher video list templates, teacher_id is %d and comes first, and pagesize is
     * %d.
     */
    public static final String teacherVideoListUrl = ApiConfig.API_URL + "teacher/video/list?teacher_id=%d&pagesize=%d";
    /**
     * lastvid sits between teacher_id and pagesize, all three %d.
     */
    public static final String teacherVideoListLastUrl = ApiConfig.API_URL + "teacher/video/list?teacher_id=%d&lastvid=%d&pagesize=%d";
    /**
     * Adds sid as the last placeholder.
     */
    public static final String teacherVideoListSidUrl = ApiConfig.API_URL + "teacher/video/list?teacher_id=%d&pagesize=%d&sid=%s";
    /**
     * Order is teacher_id, lastvid, pagesize, sid; only the last slot is %s.
     */
    public static final String teacherVideoListLastSidUrl = ApiConfig.API_URL + "teacher/video/list?teacher_id=%d&lastvid=%d&pagesize=%d&sid=%s";
    //粉丝列表
    public static final String teacherFansListUrl = ApiConfig.API_URL + "teacher/fans/list?teacher_id=%d&pagesize=%d";
    /**
     * lastuid is a %s slot, while teacher_id and pagesize are %d.
     */
    public static final String teacherFansListLastUrl = ApiConfig.API_URL + "teacher/fans/list?teacher_id=%d&lastuid=%s&pagesize=%d";
    //教师端详情
    public static final String teacherDetailClientUrl = ApiConfig.API_URL + "teacher/detail_client_teacher?sid=%s";
    //个人相册列表
    public static final String teacherAlbumUrl = ApiConfig.API_URL + "teacher/album?sid=%s&teacher_id=%d&page_size=%s&page=%d";
    //个人相册点赞
    public static final String teacherAlbumPraiseUrl = ApiConfig.API_URL + "teacher/album/praise?sid=%s&photo_id=%d&teacher_id=%d";
    //老师列表
    public static final String teacherCardsUrl = ApiConfig.API_URL + "teacher/cards";
    /**
     * pagesize is %d.
     */
    public static final String teacherListV2Url = ApiConfig.API_URL + "teacher/listV2?pagesize=%d";
    /**
     * lasttid comes before pagesize, both %d.
     */
    public static final String teacherListV2LastUrl = ApiConfig.API_URL + "teacher/listV2?lasttid=%d&pagesize=%d";
    /**
     * No placeholders.
     */
    public static final String teacherSubjectListUrl = ApiConfig.API_URL + "teacher/subject_list";

    // 聊天室
    // 聊天室用户列表
    public static final String chatOnlineUsersUrl = ApiConfig.API_URL + "chat/online_users?sid=%s&rid=%s&pagesize=%s";
    /**
     * All four slots are %s, including pagesize and lasttime, so numbers or strings may be passed
     * for them.
     */
    public static final String chatOnlineUsersTimeUrl = ApiConfig.API_URL + "chat/online_users?sid=%s&rid=%s&pagesize=%s&lasttime=%s";

    // 聊天室密码
    public static final String chatPasswordUrl = ApiConfig.API_URL + "chat/password";

    // 聊天室登出
    public static final String chatLogoutUrl = ApiConfig.API_URL + "chat/logout?uid=%s&rid=%s&sid=%s&role=%s";

    // 聊天室聊天记录
    public static final String chatHistoryUrl = ApiConfig.API_URL + "chat/history?sid=%s&rid=%s&pagesize=%s&filter=%s";
    /**
     * Order differs from chatHistoryUrl: lasttime sits between rid and pagesize, and filter stays
     * last.
     */
    public static final String chatHistoryTimeUrl = ApiConfig.API_URL + "chat/history?sid=%s&rid=%s&lasttime=%s&pagesize=%s&filter=%s";
    // 聊天室旁听
    public static final String catchTeacherUrl = ApiConfig.API_URL + "chat/catch?sid=%s&rid=%s";
    /**
     * Same chat/catch path as catchTeacherUrl, with a %d teacher_id inserted between sid and rid.
     */
    public static final String chatCatchUrl = ApiConfig.API_URL + "chat/catch?sid=%s&teacher_id=%d&rid=%s";

    // 聊天室列表
    public static final String chatListUrl = ApiConfig.API_URL + "chat/list";
    /**
     * chatListUrl with sid as the only placeholder.
     */
    public static final String chatListSidUrl = ApiConfig.API_URL + "chat/list?sid=%s";

    // 聊天室授权
    public static final String chatGrantAdminUrl = ApiConfig.API_URL + "chat/grant_admin?sid=%s&teacher_id=%s&role=2&grant=%s&uid=%s";

    // 聊天室列表 V2
    public static final String chatListV2Url = ApiConfig.API_URL + "chat/list_v2";
    /**
     * chatListV2Url with sid as the only placeholder.
     */
    public static final String chatListV2SidUrl = ApiConfig.API_URL + "chat/list_v2?sid=%s";

    // 子视频购买
    public static final String apiServerRoot = ApiConfig.API_URL + "";
    /**
     * sub_vid is %d and needs an integer; sid follows it.
     */
    public static final String subVideoBuyUrl = ApiConfig.API_URL + "sub_video/buy?sub_vid=%d&sid=%s";
    /**
     * Same argument order as the buy template, on the play path.
     */
    public static final String subVideoPlayUrl = ApiConfig.API_URL + "sub_video/play?sub_vid=%d&sid=%s";
    /**
     * Takes only vid as %d and no session id.
     */
    public static final String subVideoPullUrl = ApiConfig.API_URL + "sub_video/pull?vid=%d";

    // 邀请好友
    public static final String activityInviteUrl = ApiConfig.API_URL + "activity/invite?sid=%s";
    /**
     * Same sid-only query as activityInviteUrl, on the coupon subpath.
     */
    public static final String activityInviteCouponUrl = ApiConfig.API_URL + "activity/invite/coupon?sid=%s";

    // 发现页
    public static final String layoutDiscoverCardsUrl = ApiConfig.API_URL + "layout/discover_cards";

    // 资源上传
    public static final String resourceUploadOriginalUrl = ApiConfig.API_URL + "resource/upload?sid=%s&type=%s&is_original=%d";
    /**
     * Four upload variants share the resource/upload path, and type always follows sid; this one
     * has neither from nor is_original.
     */
    public static final String resourceUploadUrl = ApiConfig.API_URL + "resource/upload?sid=%s&type=%s";
    /**
     * Order is sid, type, from, is_original; only is_original is %d and needs an integer.
     */
    public static final String resourceUploadFromOriginalUrl = ApiConfig.API_URL + "resource/upload?sid=%s&type=%s&from=%s&is_original=%d";
    /**
     * Adds from after type but has no is_original slot.
     */
    public static final String resourceUploadFromUrl = ApiConfig.API_URL + "resource/upload?sid=%s&type=%s&from=%s";

    /**
     * Ends with a slash and has no placeholders, so a file path is appended directly as
     * fileBaseUrl + name.
     */
    public static final String fileBaseUrl = ApiConfig.API_URL + "file/";

    // Payment
    public static final String payBuyUrl = ApiConfig.API_URL_SECURE + "pay/buy";
    /**
     * Every payment template from payBuyUrl through payQueryOrderUrl is on the secure base and has
     * no placeholders, so each is a complete URL.
     */
    public static final String payFinishUrl = ApiConfig.API_URL_SECURE + "pay/finish";
    public static final String payPrepareUrl = ApiConfig.API_URL_SECURE + "pay/prepare";
    public static final String payConfirmUrl = ApiConfig.API_URL_SECURE + "pay/confirm";
    public static final String payCancelUrl = ApiConfig.API_URL_SECURE + "pay/cancel";
    public static final String payFailedUrl = ApiConfig.API_URL_SECURE + "pay/failed";
    /**
     * Path is prepareQrCode.
     */
    public static final String payPrepareQrCodeUrl = ApiConfig.API_URL_SECURE + "pay/prepareQrCode";
    /**
     * Path is prepareQrCodeUrl, a different endpoint from prepareQrCode on the line above.
     */
    public static final String payPrepareQrCodeLinkUrl = ApiConfig.API_URL_SECURE + "pay/prepareQrCodeUrl";
    /**
     * No placeholders.
     */
    public static final String payQueryOrderUrl = ApiConfig.API_URL_SECURE + "pay/queryOrder";

    // 充值相关
    public static final String payBalanceUrl = ApiConfig.API_URL + "pay/balance?sid=%s";
    /**
     * Only sid is formatted in.
     */
    public static final String payBannerUrl = ApiConfig.API_URL + "pay/banner?sid=%s";
    // 充值记录
    public static final String payRechargeHistoryUrl = ApiConfig.API_URL_SECURE + "pay/recharge_history?sid=%s&page=%d&page_size=%d";
    // 充值页入口
    public static final String payEntryUrl = ApiConfig.API_URL + "pay/entry?sid=%s";
    // 充值商品列表
    public static final String payProductListUrl = ApiConfig.API_URL + "pay/product_list?sid=%s&type=%d&page=%d&page_size=%d";
    /**
     * Shares the product_list path with payProductListUrl but replaces page and page_size with
     * chat_room_id; type and chat_room_id are %d.
     */
    public static final String payProductListChatRoomUrl = ApiConfig.API_URL + "pay/product_list?sid=%s&type=%d&chat_room_id=%d";
    // 充值页Tip
    public static final String payRechargeTipUrl = ApiConfig.API_URL + "pay/recharge_tip?sid=%s";
    // 商品详情
    public static final String payProductDetailUrl = ApiConfig.API_URL + "pay/product_detail?sid=%s&product_id=%d";

    // 订单列表
    public static final String payOrderListUrl = ApiConfig.API_URL + "pay/order_list?sid=%s&page=%d&page_size=%d";
    /**
     * oid is %s, so it may be a string identifier.
     */
    public static final String payOrderDetailUrl = ApiConfig.API_URL + "pay/order_detail?sid=%s&oid=%s";

    // 收货地址
    public static final String payOrderAddAddressUrl = ApiConfig.API_URL + "pay/order_add_address?sid=%s";
    /**
     * Same path as payOrderAddAddressUrl plus aid, which is %d.
     */
    public static final String payOrderAddAddressIdUrl = ApiConfig.API_URL + "pay/order_add_address?sid=%s&aid=%d";
    /**
     * Only sid is formatted in.
     */
    public static final String payOrderAddressListUrl = ApiConfig.API_URL + "pay/order_address_list?sid=%s";
    /**
     * aid is %d and needs an integer.
     */
    public static final String payOrderAddressDelUrl = ApiConfig.API_URL + "pay/order_address_del?sid=%s&aid=%d";

    // 是否已购买
    public static final String payHasBoughtUrl = ApiConfig.API_URL + "pay/has_bought?sid=%s&product_id=%d";

    // 鱼丸余额查询
    public static final String payTicketBalanceUrl = ApiConfig.API_URL + "pay/ticket_balance?sid=%s";
    // 广场
    // 帖子列表
    public static final String postPubListUrl = ApiConfig.POST_URL + "post/pub/post_list?page_size=%d";

    /**
     * Formats exactly like postPubListUrl: one %d page size on the POST_URL base.
     */
    public static final String postPubListAltUrl = ApiConfig.POST_URL + "post/pub/post_list?page_size=%d";

    // 发布
    public static final String postPublishUrl = ApiConfig.POST_URL + "post/pub/publish?sid=%s";

    // 删除帖子
    public static final String postDeleteUrl = ApiConfig.POST_URL + "post/pub/delete?sid=%s&post_id=%s";
    // 删除评论
    public static final String postDeleteCommentUrl = ApiConfig.POST_URL + "post/pub/delete?sid=%s&post_id=%s&comment_id=%s";
    // 删除回复
    public static final String postDeleteReplyUrl = ApiConfig.POST_URL + "post/pub/delete?sid=%s&post_id=%s&comment_id=%s&reply_id=%s";

    // 举报帖子
    public static final String postReportUrl = ApiConfig.POST_URL + "post/pub/report?sid=%s&post_id=%s";
    // 举报评论
    public static final String postReportCommentUrl = ApiConfig.POST_URL + "post/pub/report?sid=%s&post_id=%s&comment_id=%s";
    // 举报回复
    public static final String postReportReplyUrl = ApiConfig.POST_URL + "post/pub/report?sid=%s&post_id=%s&comment_id=%s&reply_id=%s";

    // 赞帖子
    public static final String postPraiseUrl = ApiConfig.POST_URL + "post/pub/praise?sid=%s&post_id=%s&praise=%d";
    // 赞评论
    public static final String postPraiseCommentUrl = ApiConfig.POST_URL + "post/pub/praise?sid=%s&post_id=%s&comment_id=%s&praise=%d";

    // 投票
    public static final String postVoteUrl = ApiConfig.POST_URL + "post/pub/vote?sid=%s&post_id=%s&vote=%s";

    // 清空消息
    public static final String postMsgClearUrl = ApiConfig.POST_URL + "post/pub/msg_clear?sid=%s";

    // 我的帖子
    public static final String postMyPostUrl = ApiConfig.POST_URL + "post/pub/my_post?sid=%s&page_size=%d&page=%d";

    // 我的消息
    public static final String postMyMsgUrl = ApiConfig.POST_URL + "post/pub/my_msg?sid=%s&page=%d&page_size=%d";

    // 新消息
    public static final String postNewMsgUrl = ApiConfig.POST_URL + "post/pub/new_msg?sid=%s";

    // 帖子详情
    public static final String postDetailUrl = ApiConfig.POST_URL + "post/pub/post?sid=%s&post_id=%s&page_size=%s";
    /**
     * Adds last_comment before page_size; all four slots are %s.
     */
    public static final String postDetailLastCommentUrl = ApiConfig.POST_URL + "post/pub/post?sid=%s&post_id=%s&last_comment=%s&page_size=%s";

    /**
     * msg_id is %d and comes after sid.
     */
    public static final String postMsgClearIdUrl = ApiConfig.POST_URL + "post/pub/msg_clear?sid=%s&msg_id=%d";
    /**
     * Only sid is formatted in.
     */
    public static final String postMsgClearSidUrl = ApiConfig.POST_URL + "post/pub/msg_clear?sid=%s";

    // 评论详情
    public static final String postDetailCommentUrl = ApiConfig.POST_URL + "post/pub/post?sid=%s&post_id=%s&comment_id=%s&page_size=%s";
    /**
     * Order is sid, post_id, comment_id, last_reply, page_size, all %s.
     */
    public static final String postDetailLastReplyUrl = ApiConfig.POST_URL + "post/pub/post?sid=%s&post_id=%s&comment_id=%s&last_reply=%s&page_size=%s";

    // 被回复的评论详情
    public static final String postDetailRepliedCommentUrl = ApiConfig.POST_URL + "post/pub/post?sid=%s&post_id=%s&replied_comment_id=%s";
    // 被回复的回复详情
    public static final String postDetailRepliedReplyUrl = ApiConfig.POST_URL + "post/pub/post?sid=%s&post_id=%s&comment_id=%s&replied_reply_id=%s";
    //校区详情页
    public static final String campusDetailUrl = ApiConfig.API_URL + "campus/detail?sid=%s";
    /**
     * Same sid-only query as campusDetailUrl on the detailV2 path.
     */
    public static final String campusDetailV2Url = ApiConfig.API_URL + "campus/detailV2?sid=%s";
    // 打赏
    public static final String campusRewardUrl = ApiConfig.API_URL + "campus/reward?sid=%s&type=%s&id=%s";
    // 所有课程
    public static final String campusMyLessonsUrl = ApiConfig.API_URL + "campus/my_lessons?sid=%s&page_size=%s&page=%s";
    /**
     * Same three %s slots in the same order as campusMyLessonsUrl.
     */
    public static final String campusMyLessonsV2Url = ApiConfig.API_URL + "campus/my_lessonsV2?sid=%s&page_size=%s&page=%s";
    // 代金券课程
    public static final String campusMyTicketLessonsUrl = ApiConfig.API_URL + "campus/my_ticket_lessons?sid=%s&page_size=%s&page=%s&ticket_id=%s";
    // 所有完成的
    public static final String campusMyCompletesUrl = ApiConfig.API_URL + "campus/my_completes?sid=%s&page_size=%s&page=%s";
    // 阶段
    public static final String campusOutlineUrl = ApiConfig.API_URL + "campus/outline?sid=%s";

    // 直播列表
    public static final String liveListSidUrl = ApiConfig.API_URL + "live/list?sid=%s&page_size=%d&page=%d";
    /**
     * Same as liveListSidUrl without sid; page_size comes before page, both %d.
     */
    public static final String liveListUrl = ApiConfig.API_URL + "live/list?page_size=%d&page=%d";

    // 获取登录信息
    public static final String liveLoginUrl = ApiConfig.API_URL_SECURE + "live/login";

    // 直播视频详情
    public static final String liveDetailUrl = ApiConfig.API_URL + "live/detail";

    // 直播筛选
    public static final String liveFilterUrl = ApiConfig.API_URL + "live/filter";
    /**
     * Keyed by live_id as %s.
     */
    public static final String liveGiftRankLiveUrl = ApiConfig.API_URL + "live/gift_rank?live_id=%s";
    /**
     * Same gift_rank path keyed by vid instead of live_id.
     */
    public static final String liveGiftRankVideoUrl = ApiConfig.API_URL + "live/gift_rank?vid=%s";

    // 获取直播播放进度
    public static final String liveProgressUrl = ApiConfig.API_URL + "live/progress";

    // [融云 Token]
    public static final String chatRongyunTokenUrl = ApiConfig.API_URL + "chat/rongyun_token?sid=%s";

    // 审核配置
    public static final String auditConfigUrl = ApiConfig.API_URL + "audit_config";

    /**
     * Only the session id is formatted in.
     */
    public static final String giveDiamondUrl = ApiConfig.API_URL + "user/give_diamon?sid=%s";

    // 提交视频质量
    public static final String videoQualityClaimUrl = ApiConfig.POST_URL + "video_quality_claim";
}
