/*
 * Declares the event-id vocabulary and the calls through which screens report analytics, with
 * MultiAnalyticsTracker as its implementation here. Interface fields are implicitly public static
 * final Strings grouped by app area. Each value is the exact id reported, so changing a value
 * changes what gets reported, while renaming a constant does not. Several constants share a value
 * with another, which makes their events identical. Call init first, bracket screens with
 * onResume/onPause and onPageStart/onPageEnd, and report actions through trackEvent,
 * trackEventWithParams or onEvent.
 */
package com.lorrorex.courser.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * 两个网站的站长统计类
 */
public interface AnalyticsTracker {
    //课程中心
    String abandonTest = "AbandonTest";
    String submitTest = "SumbitTest";
    String myVideo = "MyVideo";
    String purchased = "Purchased";
    String download = "Download";
    String myVideoFinish = "MyVideoFinish";
    String myVideoFilter = "MyVideoFilter";
    //登录注册
    String accountRegist = "AccountRegist";
    String abandonRegist = "AbandonRegist";
    String verifyMobile = "VerifyMobile";
    String resentVCode = "ResentVCode";
    String abandonVcode = "AbandonVcode";
    String recoveryPassword = "RecoveryPassword";
    //我的中心
    String myAccount = "MyAccnout";
    String clearAllCatch = "ClearAllCatch";
    String confirmClear = "ConfirmClear";
    String abandonClear = "AbandonClear";
    String pushStatus = "PushStatus";
    String pushOn = "PushOn";
    String pushOff = "PushOff";
    String pushNight = "PushNight";
    String aboutLorrorex = "AboutLorrorex";
    String versionUpdate = "VersionUpdate";
    String rankApp = "RankApp";
    String logOff = "LogOff";
    String myInfo = "MyInfo";
    //名师互动
    String home = "Home";
    String myTask = "MyTask";
    String chattingVideo = "ChattingVideo";
    String teacherList = "TeacherList";
    String followTeacher = "FollowTeacher";
    String chattingTeacher = "ChattingTeacher";
    String backTeacher = "BackTeacher";
    String avatarChatting = "AvatarChatting";
    String chattingRoom = "ChattingRoom";
    String textChatting = "TextChatting";
    String picChatting = "PicChatting";
    String onlineList = "OnlineList";
    String userDetails = "UserDetails";
    String videoList = "VideoList";
    String teacherVideo = "TeacherVideo";
    String fansList = "FansList";
    String fansDetails = "FansDetails";
    String fansTeacher = "FansTeacher";
    String cancelFollow = "CancelFollow";
    //任务中心
    String inviteFriend = "InviteFriend";
    String myCoupon = "MyCoupon";
    String inviteButton = "InviteButton";
    String myLeDiamond = "MyLeDiamond";
    String rechargeOne = "RechargeOne";
    String rechargeHistory = "RechargeHistory";
    String rechargeTwo = "RechargeTwo";
    String rechargeThree = "RechargeThree";
    //个人信息
    String avatar = "Avatar";
    String nickName = "NickName";
    String sex = "Sex";
    String province = "Province";
    //乐学分享
    String shareAppWechat = "ShareAppWechat";
    String shareAppWefriend = "ShareAppWefriend";
    String shareAppQq = "ShareAppQQ";
    String shareAppQzone = "ShareAppQzone";
    String shareAppWeibo = "ShareAppWeibo";
    String shareAppRenren = "ShareAppRenren";
    String shareAppAbandon = "ShareAppAbandon";
    //乐学币
    String lorrorexCoin = "LorrorexCoin";
    /**
     * Differs from myTask ("MyTask") only by its leading lowercase i, the one value in the list
     * that starts that way, so the two report as separate ids.
     */
    String iMyTask = "iMyTask";
    String myWallet = "MyWallet";//我的钱包
    String myWalletRechargeHistory = "MyWalletRechargeHistory";//钱包_充值记录
    String myWalletRecharge = "MyWalletRecharge";//钱包_我要充值
    //我的资料 设置
    String myGrade = "MyGrade";
    String mySubject = "MySubject";
    String mySchool = "MySchool";
    // 更多设置
    String lorrorexAssistant = "LorrorexAssistant";
    String mySafty = "MySafty";
    String bindMobile = "BindMobile";
    String qqAccount = "QQAcoount";
    String weixinAccount = "WeixinAccount";
    String weiboAccount = "WeiboAccount";
    String myPassword = "MyPassword";
    //说一说
    String subjectAll = "SubjectAll";
    String pictureTake = "PictureTake";
    String pictureStorage = "PictureStorage";
    String pictureAlbumTwo = "PictureAlbumtwo";
    String picturePreview = "PicturePreview";
    String pictureDone = "PictureDone";
    String keyboardExpression = "KeyboardExpression";
    String keyboardVoice = "KeyboardVoice";
    String contentEmpty = "ContentEmpty";
    /**
     * Numbered variant of release ("Release") further down; the suffix is what keeps the two ids
     * apart.
     */
    String releaseTwo = "ReleaseTwo";
    String postDetail = "PostDetail";
    String picture = "Picture";
    String voice = "Voice";
    String commentPublish = "CommentPublish";
    String pictureAddTwo = "PictureAddTwo";
    String commentReply = "CommentReply";
    String replyReply = "ReplyReply";
    String vote = "Vote";
    String voteResult = "VoteResult";
    String myCoffeeHouse = "MyCoffeeHouse";
    String myPost = "MyPost";
    String myMessage = "MyMessage";
    String messageDelete = "MessageDelete";
    String messageEmpty = "MessageEmpty";
    String sharePost = "SharePost";
    String shareContentWechat = "ShareContentWechat";
    String shareContentWefriend = "ShareContentWefriend";
    /**
     * From here to the end the ids are no longer grouped by area, with chat, live, payment, guide
     * and sharing ids interleaved, so search the whole list for a value before adding a new one.
     */
    String rechargeFour = "RechargeFour";
    String coffeeHouse = "CoffeeHouse";
    String chattingVideoOne = "ChattingVideoone";
    /**
     * Same value as myTask, so events sent with either constant arrive as one id and cannot be
     * told apart.
     */
    String myTaskShortcut = "MyTask";
    String anchor = "Anchor";
    String abandonVideoCollect = "AbandonVideoCollect";
    String specialLession = "SpecialLession";
    String startingTest = "StartingTest";
    String chattingTeacherTwo = "ChattingTeacherTwo";
    String chattingTeacherThree = "ChattingTeacherThree";
    String teacherHome = "TeacherHome";
    String teacherFile = "TeacherFile";
    String teacherData = "TeacherData";
    String pictureAlbumOne = "PictureAlbumone";
    String giftOne = "GiftOne";
    String abandonFollowTeacher = "AbandonFollowTeacher";
    String addMenu = "AddMenu";
    /**
     * Same value as picChatting; the two constants report identically.
     */
    String picChattingAlt = "PicChatting";
    String cameraChatting = "CameraChatting";
    String userCard = "UserCard";
    String giftTwo = "GiftTwo";
    String teacherCatch = "TeacherCatch";
    String fansVideo = "FansVideo";
    String discover = "Discover";
    String release = "Release";
    String pictureAdd = "PictureAdd";
    String subjectMath = "SubjectMath";
    String retention = "Retention";
    String firstSpecialLession = "FirstSpecialLession";
    String courseRecommendation = "CourseRecommendation";
    String replay = "Replay";
    String goCourseRecommendation = "GoCourseRecommendation";
    String studyCenter = "StudyCenter";
    String liveRecommend = "LiveRecommend";
    String addCourse = "AddCourse";
    String centerAddCourse = "CenterAddCourse";
    String signIn = "SignIn";
    String myCourse = "MyCourse";
    String courseStudy = "CourseStudy";
    String courseFinish = "CourseFinish";
    String finishedCourse = "FinishedCourse";
    String courseStudyTwo = "CourseStudyTwo";
    String dailyMission = "DailyMission";
    String missionFinish = "MissionFinish";
    String operationMission = "OperationMission";
    /**
     * Same value as missionFinish two lines up; events from either constant share one id.
     */
    String missionFinishAlt = "MissionFinish";
    /**
     * This value and teacherNav's both end in an underscore, unlike the rest, and the reported id
     * carries that trailing underscore as written.
     */
    String homeNav = "HomeNav_";
    String teacherNav = "TeacherNav_";
    String liveOne = "LiveOne";
    String liveTwo = "LiveTwo";
    String liveList = "LiveList";
    String liveBuy = "LiveBuy";
    String my = "My";
    /**
     * Completes the ShareContent set begun by shareContentWechat and shareContentWefriend in the
     * group above.
     */
    String shareContentQq = "ShareContentQQ";
    String shareContentQzone = "ShareContentQzone";
    String shareContentWeibo = "ShareContentWeibo";
    /**
     * ShareWap set; shareWapAbandon mirrors shareAppAbandon and shareAbandon, giving each share
     * family its own abandon id.
     */
    String shareWapWechat = "ShareWapWechat";
    String shareWapWefriend = "ShareWapWefriend";
    String shareWapQq = "ShareWapQQ";
    String shareWapQzone = "ShareWapQzone";
    String shareWapWeibo = "ShareWapWeibo";
    String shareWapAbandon = "ShareWapAbandon";
    String rule = "Rule";
    String screen = "Screen";
    String moreMenu = "MoreMenu";
    String reportContent = "ReportContent";
    String deleteContent = "DeleteContent";
    String backToTop = "BacktoTop";
    String nightTalk = "NightTalk";
    String onlineListTwo = "OnlineListtwo";
    /**
     * Same value as chattingRoom, so the two constants are interchangeable in reports.
     */
    String chattingRoomAlt = "ChattingRoom";
    String avatarChattingOne = "AvatarChattingOne";
    String picChattingOne = "PicChattingOne";
    String cameraChattingOne = "CameraChattingOne";
    String endingGuide = "EndingGuide";
    String goGuide = "GoGuide";
    String closeGuide = "CloseGuide";
    String exitRetention = "ExitRetention";
    String exit = "Exit";
    String subjectChem = "SubjectChem";
    String manageSubject = "ManageSubject";
    String clickSubject = "ClickSubject";
    String tabDone = "TabDone";
    String bonusOffer = "BonusOffer";
    String videoExperience = "VideoExperience";
    String myOrder = "MyOrder";
    /**
     * Same value as myCoupon in the task-center group.
     */
    String myCouponAlt = "MyCoupon";
    String mall = "Mall";
    String crossAnswerBox = "CrossAnswerBox";
    String crossSubmit = "CrossSubmit";
    String verticalAnswerBox = "VerticalAnswerBox";
    String verticalSubmit = "VerticalSubmit";
    String pay = "Pay";
    String alipay = "Alipay";
    String filePayDone = "FilePayDone";
    String liveAttendClass = "LiveAttendClass";
    /**
     * Plain "Test" id, distinct from startingTest, submitTest, abandonTest and videoTest, which
     * each carry their own value.
     */
    String test = "Test";
    String studentUploadImage = "StudentUploadImage";
    String teacherUploadImage = "TeacherUploadImage";
    String studentPreviewUpload = "StudentPreviewUpload";
    String teacherPreviewUpload = "TeacherPreviewUpload";
    String viewOriginalImage = "ViewOriginalImage";
    String imageDownload = "ImageDownload";
    String registDone = "RegistDone";
    String logIn = "LogIn";
    String lorrorexPlan = "LorroRexPlan";
    String videoDetail = "VideoDetail";
    String videoView = "VideoView";
    String liveDetail = "LiveDetail";
    String feedback = "Feedback";
    String feedbackSubmit = "FeedbackSubmit";
    String filePayBack = "FilePayBack";
    String filePayNow = "FilePayNow";
    String bindConfirm = "BindConfirm";
    String unbind = "Unbind";
    String fileDownload = "FileDownload";
    String viewFile = "ViewFile";
    String fileQqTransfer = "FileQQTransfer";
    String fileMailTransfer = "FileMailTransfer";
    String qqPay = "QQpay";
    String parentPay = "ParentPay";
    String alipayPay = "AlipayPay";
    String sendWeixin = "SendWeixin";
    String payDone = "PayDone";
    String guide = "Guide";
    String head = "Head";
    String grade = "Grade";
    String subject = "Subject";
    String guideDone = "GuideDone";
    String skip = "Skip";
    String insistSkip = "InsistSkip";
    String cancelSkip = "CancelSkip";
    String subjectPhysics = "SubjectPhysics";
    String receiveReward = "ReceiveReward";
    String set = "Set";
    String birthday = "Birthday";
    String myTaskGet = "MyTaskGet";
    String search = "Search";
    String searchEmpty = "SearchEmpty";
    String banner = "Bannner";
    /**
     * Separate from purchased ("Purchased") in the course-center group; the two ids are counted
     * independently.
     */
    String purchaseVideo = "PurchaseVideo";
    String play = "Play";
    String backHome = "BackHome";
    String videoSmall = "VideoSmall";
    String videoAnchor = "VideoAnchor";
    String videoCollect = "VideoCollect";
    /**
     * The value carries a literal plus sign, and videoRateMinus a minus sign; the pair differ only
     * in that last character.
     */
    String videoRatePlus = "VideoRate+";
    String videoRateMinus = "VideoRate-";
    String videoDownload = "VideoDownload";
    /**
     * ShareWeZone and ShareWeFriend use different wording from the ShareApp, ShareContent and
     * ShareWap ids above, which say Wechat and Wefriend; each set is its own id family.
     */
    String shareWeZone = "ShareWeZone";
    String shareWeFriend = "ShareWeFriend";
    String shareQq = "ShareQQ";
    String shareQzone = "ShareQzone";
    String shareWeibo = "ShareWeibo";
    String shareRenren = "ShareRenren";
    String shareAbandon = "ShareAbandon";
    String videoTest = "VideoTest";
    //作业批改
    String uploadAnswer = "UploadAnswer";

    /**
     * 初始化
     * @param context
     */
    void init(Context context);

    /**
     * 发生页面更改， 用于页面统计
     * @param pageName 页面name
     */
    void onPageStart(String pageName);

    /**事件统计
     * 单event
     * @param eventId 事件
     * @param label 事件属性
     */
    void trackEvent(String eventId, String label);

    /**
     * 事件统计
     * 带参数
     * @param eventId 事件
     * @param label 事件属性
     * @param value 事件参数
     */
    void trackEventWithParams(String eventId, String label, Map<?, ?> value);

    /**
     * 错误报告
     * @param throwable
     */
    void reportError(Throwable throwable);

    /**
     * MultiAnalyticsTracker forwards the activity to both agents and also keeps it as the context
     * for later event and error calls, replacing whatever init stored.
     */
    void onResume(Activity activity);

    void flush();

    /**
     * Forwarded to both agents in MultiAnalyticsTracker; the stored context stays pointing at this
     * activity until the next onResume or init.
     */
    void onPause(Activity activity);

    /**
     * Closes the page opened by onPageStart; MultiAnalyticsTracker sends both calls to
     * MobclickAgent only, so TCAgent receives no page calls.
     */
    void onPageEnd(String pageends);

    /**
     * Reports an event by id alone, without label or parameters, to both agents in
     * MultiAnalyticsTracker; any constant above can be passed as name.
     */
    void onEvent( String name);
}
