/*
 * Static helpers that start the app's screens and its download service. Each builds an Intent for
 * a target activity or service, fills in extras, and calls startActivity or startService on the
 * given Context. Many entries first record an analytics event through the application delegate.
 * Larger objects such as the selected course, post, teacher, order, address or photo lists are not
 * put in the Intent; they are stored in the GlobalData singleton first, so a later call overwrites
 * what an earlier one left there. Screens that need a signed-in user go through
 * RegisterAndLoginActivity, with an integer typeKey as the only thing that tells the flows apart.
 * Overloads with fewer arguments delegate to a fuller variant with fixed defaults.
 */
package com.lorrorex.courser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.cafe.CafeDetailActivity;
import com.lorrorex.courser.activity.cafe.CafeHomeActivity;
import com.lorrorex.courser.activity.cafe.CafePublishBulletinActivity;
import com.lorrorex.courser.activity.cafe.CafeReplyMoreActivity;
import com.lorrorex.courser.activity.cafe.MyCafeHouseActivity;
import com.lorrorex.courser.activity.course.CourseEvaluateActivity;
import com.lorrorex.courser.activity.course.CourseMainActivity;
import com.lorrorex.courser.activity.course.CourseQuestionActivity;
import com.lorrorex.courser.activity.download.DownloadCourseActivity;
import com.lorrorex.courser.activity.feedback.FeedbackHomeActivity;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.activity.main.WelcomeActivity;
import com.lorrorex.courser.activity.mylexue.AccountSafeActivity;
import com.lorrorex.courser.activity.mylexue.ModifyPasswordActivity;
import com.lorrorex.courser.activity.mylexue.MyLearningPlanActivity;
import com.lorrorex.courser.activity.mylexue.MyOrderConfirmActivity;
import com.lorrorex.courser.activity.mylexue.MyOrderDetailActivity;
import com.lorrorex.courser.activity.mylexue.MyOrderListActivity;
import com.lorrorex.courser.activity.mylexue.MyTaskActivity;
import com.lorrorex.courser.activity.mylexue.MyTicketListActivity;
import com.lorrorex.courser.activity.mylexue.MyUserInfoActivity;
import com.lorrorex.courser.activity.mylexue.MyWealthActivity;
import com.lorrorex.courser.activity.mylexue.SelectSchoolActivity;
import com.lorrorex.courser.activity.mylexue.StudyCenterActivity;
import com.lorrorex.courser.activity.pay.PayActivity;
import com.lorrorex.courser.activity.pay.ProductPayActivity;
import com.lorrorex.courser.activity.pay.parentpay.ParentPayActivity;
import com.lorrorex.courser.bean.MenuType;
import com.lorrorex.courser.activity.setting.AboutActivity;
import com.lorrorex.courser.activity.shared.ImageBrowseActivity;
import com.lorrorex.courser.activity.shared.SharedActivity;
import com.lorrorex.courser.activity.shop.ProductDetailActivity;
import com.lorrorex.courser.activity.shop.ShopActivity;
import com.lorrorex.courser.activity.teacher.ChatRoomActivity;
import com.lorrorex.courser.activity.teacher.ChatRoomListActivity;
import com.lorrorex.courser.activity.teacher.TeacherMainActivity;
import com.lorrorex.courser.activity.teacher.TeacherPhotoBrowserActivity;
import com.lorrorex.courser.activity.teacher.TeacherVideoListActivity;
import com.lorrorex.courser.activity.user.EditMoodActivity;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.activity.user.RegisterGuideActivity;
import com.lorrorex.courser.activity.user.UploadPhotoActivity;
import com.lorrorex.courser.activity.user.UserPhotosActivity;
import com.lorrorex.courser.activity.videolive.LiveActivity;
import com.lorrorex.courser.activity.videolive.LiveCourseListActivity;
import com.lorrorex.courser.activity.videolive.LiveDetailActivity;
import com.lorrorex.courser.activity.webkit.CustomWebViewActivity;
import com.lorrorex.courser.api.EventLogger;
import com.lorrorex.courser.bean.DownloadInfo;
import com.lorrorex.courser.fragment.teacher.TeacherPhotoBrowserFragment;
import com.lorrorex.courser.guide.SettingsPrefs;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.AlbumPhotoData;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.LiveCourse;
import com.lorrorex.courser.model.contact.MyAddressInfo;
import com.lorrorex.courser.model.contact.MyLessons;
import com.lorrorex.courser.model.contact.MyOrder;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.courser.model.contact.PostReplyInfo;
import com.lorrorex.courser.model.contact.ProductDetailData;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.monitor.XiaoMiPushMessageReceiver;
import com.lorrorex.courser.service.DownloadManagerService;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.volunteer.EntryVolunteerActivity;
import com.lorrorex.courser.volunteer.RecommendVolunteerActivity;
import com.lorrorex.xshchkt.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * Holds no state of its own; the only shared state it writes is the GlobalData singleton and the
 * static fields of TeacherPhotoBrowserFragment.
 */
public class ActivityNavigator {

	/*
	 * 我的任务的登录认证
	 */
	public static void openMyTaskLogin(Context context) {
		// Logs the event before opening the login screen with typeKey 17. The typeKey values used
		// in this class are 1, 2, 3, 4, 8, 17 to 23 and 28 to 32; 1 is used by three methods and
		// 28 and 30 by two each, so a new entry needs an unused value unless it is meant to share
		// a flow.
		CourserApplication.getAppDelegate().onEvent("iMyTask");
		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		intent.putExtra("typeKey", 17);
		context.startActivity(intent);
	}

	/*
	 * 我的乐币的登录认证
	 */
	public static void openMyWalletLogin(Context context) {
		CourserApplication.getAppDelegate().onEvent("MyWallet");
		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		// Same pattern as the task login, with event MyWallet and typeKey 20.
		intent.putExtra("typeKey", 20);
		context.startActivity(intent);
	}

	/**
	 * 充值历史的登录认证
	 * 
	 * @param context
	 */
	public static void openWalletHistoryLogin(Context context) {
		CourserApplication.getAppDelegate().onEvent("MyWalletRechargeHistory");
		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		// Recharge-history login uses typeKey 21, next to the wallet's 20.
		intent.putExtra("typeKey", 21);
		context.startActivity(intent);
	}

	/*
	 * 粉丝团的登录认证
	 */
	public static void openFansTeacherLogin(Context context) {
		CourserApplication.getAppDelegate().onEvent("FansTeacher");
		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		intent.putExtra("typeKey", 18);
		context.startActivity(intent);
	}

	/**
	 * Unlike its neighbours it logs no analytics event; it only passes typeKey 22.
	 */
	public static void openLoginType22(Context context) {
		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		intent.putExtra("typeKey", 22);
		context.startActivity(intent);
	}

	/*
	 * 粉丝视频的登录认证
	 */
	public static void openFansVideoLogin(Context context) {
		CourserApplication.getAppDelegate().onEvent("FansVideo");
		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		// Fans-video login uses typeKey 19; the fans-teacher entry above uses 18.
		intent.putExtra("typeKey", 19);
		context.startActivity(intent);
	}

	/*
	 * 老师视频列表的跳转入口
	 */
	public static void openTeacherVideoList(Context context) {
		CourserApplication.getAppDelegate().onEvent("TeacherVideo");
		// No teacherId extra is set here, unlike openTeacherVideoById, so the list screen receives
		// no teacher id.
		Intent intent = new Intent(context, TeacherVideoListActivity.class);
		context.startActivity(intent);
	}

	public static void openMyCafeHouse(Context context) {
		// Delegates with the new-message flag false; the MyCoffeeHouse event is logged inside
		// openMyCafeHouseWithMsg.
		openMyCafeHouseWithMsg(context, false);
	}

	public static void openMyVideo(Context context) {
		// Routes through openMyVideoLogin with download mode false, so it sets the GlobalData
		// download flag to false and opens the login screen with typeKey 28 rather than a video
		// screen directly.
		openMyVideoLogin(context, false);
	}

	public static void openPublishBulletin(Context context) {
		// The Release event is logged before the publish screen starts; no post or other data is
		// passed.
		CourserApplication.getAppDelegate().onEvent("Release");

		Intent intent = new Intent(context, CafePublishBulletinActivity.class);
		context.startActivity(intent);
	}

	public static void openStudyCenter(Context context) {
		Intent intent = new Intent(context, StudyCenterActivity.class);
		context.startActivity(intent);
	}

	public static void openMyOrderList(Context context) {
		Intent intent = new Intent(context, MyOrderListActivity.class);
		context.startActivity(intent);
	}

	// 商城入口导航
	public static void openShop(Context context) {
		// Here the event is logged after the start call rather than before; startActivity only
		// queues the launch, so both happen within this one call either way.
		context.startActivity(new Intent(context, ShopActivity.class));
		CourserApplication.getAppDelegate().onEvent("Mall");
	}

	public static void openLiveCourseList(Context context) {
		Intent intent = new Intent(context, LiveCourseListActivity.class);
		context.startActivity(intent);
	}

	public static void openMyTicketList(Context context) {
		Intent intent = new Intent(context, MyTicketListActivity.class);
		context.startActivity(intent);
	}

	public static void openFeedback(Context context) {
		CourserApplication.getAppDelegate().onEvent("Feedback");

		Intent intent = new Intent(context, FeedbackHomeActivity.class);
		context.startActivity(intent);
	}

	public static void openDownloadCourse(Context context) {
		Intent intent = new Intent(context, DownloadCourseActivity.class);
		context.startActivity(intent);
	}

	// ---------------------------------------------------------------------------
	public static void launchHome(Activity activity) {
		// When this activity is the last one in its task, it is replaced by either the welcome
		// screen or the main screen; otherwise it just finishes and the activity below it is
		// shown.
		if (CourserUtils.isLastActivityInTask(activity.getApplicationContext())) {
			if (activity != null) {
				// The welcome preference decides which screen replaces the finishing one:
				// WelcomeActivity when it is set, MainActivity otherwise.
				if (SettingsPrefs.getInstance(activity.getApplicationContext())
						.isShowWelcome()) {
					Intent intent = new Intent(activity, WelcomeActivity.class);
					activity.startActivity(intent);
					activity.finish();
				} else {
					Intent intent = new Intent(activity, MainActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is set only on this branch; the welcome branch starts
					// with no flags.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					activity.startActivity(intent);
					activity.finish();
				}
			}
		} else {
			// Not the last activity in the task, so finishing is enough; an earlier activity is
			// still there to show.
			activity.finish();
		}
	}

	/**
	 * Variant of openTeacherHomeAt that starts with transition options. options must be non-null
	 * because toBundle is called on it, and the teacher goes through GlobalData, not the Intent.
	 */
	public static void openTeacherHomeWithOptions(Activity activity,
			Teacher teacher, int jumpFromTeacherList,
			ActivityOptionsCompat options) {
		CourserApplication.getAppDelegate().onEvent("TeacherHome");
		GlobalData.getInstance().setSelectedTeacher(teacher);
		Intent intent = new Intent(activity, TeacherMainActivity.class);
		intent.putExtra("jumpFromTeacherList", jumpFromTeacherList);
		// ActivityCompat applies the options bundle where the platform supports activity options
		// and starts without them otherwise.
		ActivityCompat.startActivity(activity, intent, options.toBundle());

	}

	public static void openEntryVolunteer(Context context) {
		Intent intent = new Intent(context, EntryVolunteerActivity.class);
		context.startActivity(intent);
	}

	public static void openSelectAddressLogin(Context context, int extra) {
		// Stores the select flag (true) and the chosen address id in GlobalData before opening the
		// login screen with typeKey 30. openAddressLoginNoSelect uses the same key but sets the
		// flag to false and leaves the stored id as it was.
		GlobalData.getInstance().setSelectedAddress(true);
		GlobalData.getInstance().setSelectedAddressId(extra);
		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		intent.putExtra("typeKey", 30);
		context.startActivity(intent);
	}

	// -------------------------helper
	public static void openParentPay(Context context, int payType,
			float moneynumber, int rechargeNumber, int giftNumber) {
		// Recharge with no existing trade: the trade number is sent as an empty string, is_product
		// is false, and the amount plus recharge and gift counts go as extras.
		Intent intent = new Intent(context, ParentPayActivity.class);
		intent.putExtra("server_trade_no", "");
		intent.putExtra("order_price", moneynumber);
		intent.putExtra("recharge_number", rechargeNumber);
		intent.putExtra("gift_number", giftNumber);
		intent.putExtra("is_product", false);
		// parent_pay_type is added only for values above 1. For example payType 2 adds the extra,
		// while 0 or 1 leave it out, so the pay screen receives no value for it.
		if (payType > 1) {
			intent.putExtra("parent_pay_type", payType);
		}
		context.startActivity(intent);
	}

	public static void openChatRoomWithFlag(Context context, int roomId, int skipFlag) {
		// Opens the room screen for roomId; skipFlag is the value ChatroomFragment reads
		// (1100 from MainActivity and DiscoverFragment).
		Intent intent = new Intent(context, ChatRoomActivity.class);
		// Both extra keys are constants on ChatRoomActivity, so the sender and the receiving
		// screen use the same names.
		intent.putExtra(ChatRoomActivity.EXTRA_ROOM_ID, roomId);
		intent.putExtra(ChatRoomActivity.EXTRA_SKIP_FLAG, skipFlag);
		context.startActivity(intent);
	}

	// ---------------------------------------------------------------------------

	public static void openProductDetail(Context context, int productId,
			String productImageUrl) {
		// productId and imageUrl go as plain extras; openProductDetailWithTag sends the same two
		// plus an OEMTag extra.
		Intent intent = new Intent(context, ProductDetailActivity.class);
		intent.putExtra("productId", productId);
		intent.putExtra("imageUrl", productImageUrl);
		context.startActivity(intent);
	}

	public static void openParentPayWithTrade(Context context, int payType,
			String tradeNo, float paiedNumber) {
		// Pays an existing trade: unlike openParentPay it passes the server trade number and omits
		// the recharge, gift and is_product extras.
		Intent intent = new Intent(context, ParentPayActivity.class);
		intent.putExtra("server_trade_no", tradeNo);
		intent.putExtra("order_price", paiedNumber);
		// Same rule as openParentPay: the pay type extra is present only for values above 1.
		if (payType > 1) {
			intent.putExtra("parent_pay_type", payType);
		}
		context.startActivity(intent);

	}

	public static void openUploadPhoto(Context context, int photoID,
			String photoURl, String phodoNote) {
		// Passes the id, URL and note of an existing photo; openUploadPhotoFile instead passes
		// only a file path under photoFilePath.
		Intent intent = new Intent(context, UploadPhotoActivity.class);
		intent.putExtra("photoID", photoID);
		intent.putExtra("photoURL", photoURl);
		intent.putExtra("photoNote", phodoNote);
		context.startActivity(intent);
	}

	public static void openLive(Context context, int liveID, String liveTitle,
			String liveCoverURL, int teacherID, String teacherName) {
		// Everything the live screen gets is carried as extras; nothing is placed in GlobalData on
		// this path.
		Intent intent = new Intent(context, LiveActivity.class);
		intent.putExtra("liveId", liveID);
		intent.putExtra("liveTitle", liveTitle);
		intent.putExtra("liveCoverURL", liveCoverURL);

		intent.putExtra("teacherId", teacherID);
		intent.putExtra("teacherName", teacherName);

		context.startActivity(intent);
	}

	public static void openProductVideo(Context context, int videoId,
			String productId, String productTitle, String coverURL) {
		// Sent as quantity 1, with no address (-1) and type productVideo.
		openProductPayTyped(context, productId, productTitle, 1, coverURL,
				-1, "productVideo", videoId);
	}

	public static void openProductVideoWithValidity(Context context,
			int videoId, String productId, String productTitle,
			String coverURL, Boolean isValidity, int validityDay) {
		// Same arguments as openProductVideo, plus the validity flag and day count.
		openProductPayWithValidity(context, productId, productTitle, 1,
				coverURL, -1, "productVideo", videoId, isValidity,
				validityDay);
	}

	/**
	 * Rebuilds a minimal Course from a download record: id, title, optional cover, and the
	 * download URL as the real video id. A null record does nothing.
	 */
	public static void openCourseFromDownload(Context context, DownloadInfo data) {
		if (data != null) {
			try {
				// getVideoId yields a String; a non-numeric value throws NumberFormatException,
				// which the catch below prints and swallows, so no screen opens. For example "123"
				// gives 123, while "abc" opens nothing.
				int videoid = Integer.parseInt(data.getVideoId());
				Course course = new Course();
				course.video_id = videoid;
				course.video_title = data.getTitle();
				// A cover ImageInfo is created only for a non-empty URL, so a null or empty image
				// URL leaves video_cover unset.
				if (!TextUtils.isEmpty(data.getImageUrl())) {
					ImageInfo imageInfo = new ImageInfo();
					imageInfo.url = data.getImageUrl();
					course.video_cover = imageInfo;
				}
				// The download URL, not the numeric id, is what setRealVideoId receives.
				course.setRealVideoId(data.getDownloadUrl());

				GlobalData.getInstance().setSelectedCourse(course);
				// Start type 0 is written on each call, replacing any value an earlier call left
				// in GlobalData.
				GlobalData.getInstance().setStartType(0);
				Intent intent = new Intent(context, CourseMainActivity.class);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void startDownloadService(Context context, DownloadInfo data,
			int downloadAction) {
		// The download record travels through GlobalData, and only the action code is in the
		// Intent. A second call before the service reads the singleton replaces the record.
		GlobalData.getInstance().setDownloadInfo(data);
		Intent intent = new Intent(context, DownloadManagerService.class);
		intent.putExtra("BUNDLE_KEY_DOWNLAD_ACTION", downloadAction);
		context.startService(intent);
	}

	public static void openCourseFromPush(Context context, Course course) {
		// The pushed course is stored in GlobalData with start type 0, as on the other course-main
		// paths.
		GlobalData.getInstance().setSelectedCourse(course);
		GlobalData.getInstance().setStartType(0);
		Intent intent = new Intent(context, CourseMainActivity.class);
		// The start below uses the application context, which is not an activity; Android rejects
		// activity starts from such a context unless FLAG_ACTIVITY_NEW_TASK is set.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The push receiver's constant marks this launch as coming from a push message.
		intent.putExtra("skipFromPush",
				XiaoMiPushMessageReceiver.SKIP_FROM_PUSH_FLAG);
		// 用ApplicationContext的方式跳转页面
		context.getApplicationContext().startActivity(intent);
	}

	public static void openCourseMain(Context context, Course course,
			int startType) {
		GlobalData.getInstance().setSelectedCourse(course);
		GlobalData.getInstance().setStartType(0);
		Intent intent = new Intent(context, CourseMainActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Same as the course-main path plus a tab string extra: the tab goes in the Intent while the
	 * course comes from GlobalData.
	 */
	public static void openCourseTab(Context context, Course course, String tab) {
		GlobalData.getInstance().setSelectedCourse(course);
		GlobalData.getInstance().setStartType(0);
		Intent intent = new Intent(context, CourseMainActivity.class);
		intent.putExtra("tab", tab);
		context.startActivity(intent);
	}

	public static void openCourseQuestion(Context context, Course course,
			boolean reStart) {
		GlobalData.getInstance().setSelectedCourse(course);
		// The restart flag goes into GlobalData next to the selected course rather than into the
		// Intent.
		GlobalData.getInstance().setRestartTest(reStart);
		Intent intent = new Intent(context, CourseQuestionActivity.class);
		context.startActivity(intent);
	}

	public static void openLiveDetail(Context context, LiveCourse live) {
		Intent intent = new Intent(context, LiveDetailActivity.class);
		// A null live still opens the detail screen, only without a liveId extra.
		if (live != null){
			intent.putExtra("liveId", live.live_id);
		}
		context.startActivity(intent);
	}

	public static void openAddressLogin(Context context, MyAddressInfo latestInfo) {
		// Stores the address in GlobalData; it may be null, as openAddressLoginEmpty passes, which
		// clears any earlier selection before typeKey 31 opens.
		GlobalData.getInstance().setSelectedAddressInfo(latestInfo);
		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		intent.putExtra("typeKey", 31);
		context.startActivity(intent);
	}

	public static void openCourseFromLessons(Context context, MyLessons data) {
		// Builds a Course from the lesson's id, title and cover; a null record does nothing.
		if (data != null) {
			try {
				Course course = new Course();
				course.video_id = data.video_id;
				course.video_title = data.video_title;
				course.video_cover = data.video_cover;
				GlobalData.getInstance().setSelectedCourse(course);
				GlobalData.getInstance().setStartType(0);

				Intent intent = new Intent(context, CourseMainActivity.class);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void openOrderDetail(Context context, MyOrder myorder) {
		// myorder must be non-null because its order_id is read for the extra; the detail screen
		// gets both the id in the Intent and the object in GlobalData.
		GlobalData.getInstance().setSelectedMyOrder(myorder);
		Intent intent = new Intent(context, MyOrderDetailActivity.class);
		intent.putExtra("orderId", myorder.order_id);
		context.startActivity(intent);
	}

	public static void openPostDetail(Context context, Post data,
			boolean showKeyboard) {
		// Delegates with isFromPush false.
		openPostDetailWithFlag(context, data, showKeyboard, false);

	}

	public static void openPostDetailWithFlag(Context context, Post data,
			boolean showKeyboard, boolean isFromPush) {
		// data must be non-null since isRule is called on it; rule posts log the event Rule, and
		// all others log PostDetail.
		if (data.isRule()) {
			CourserApplication.getAppDelegate().onEvent("Rule");
		} else {
			CourserApplication.getAppDelegate().onEvent("PostDetail");
		}
		// The post and the keyboard flag go through GlobalData; only the push flag is an Intent
		// extra, under the key skipFromMyPostMessage.
		GlobalData.getInstance().setSelectedPost(data);
		GlobalData.getInstance().setShowInput(showKeyboard);
		Intent intent = new Intent(context, CafeDetailActivity.class);
		intent.putExtra("skipFromMyPostMessage", isFromPush);
		context.startActivity(intent);
	}

	public static void openReplyMore(Context context, PostCommentInfo data) {
		// Opens the more-replies screen with no reply selected.
		openReplyMoreWithReply(context, data, null);
	}

	public static void openReplyMoreWithReply(Context context,
			PostCommentInfo data, PostReplyInfo replyData) {
		openReplyMoreWithFlag(context, data, replyData, false);
	}

	public static void openReplyMoreWithFlag(Context context,
			PostCommentInfo data, PostReplyInfo replyData, boolean isFromPush) {
		// Both the comment and the reply are written on every call, so a null reply clears the
		// previous selection rather than leaving it.
		GlobalData.getInstance().setSelectedCommentInfo(data);
		GlobalData.getInstance().setSelectedReplyInfo(replyData);
		Intent intent = new Intent(context, CafeReplyMoreActivity.class);
		intent.putExtra("skipFromMyPostMessage", isFromPush);
		context.startActivity(intent);
	}

	public static void openProductConfirm(Context context,
			ProductDetailData productData) {
		// A null productData leaves the previous GlobalData value in place, so the confirm screen
		// opens with whatever was last stored.
		if (productData != null)
			GlobalData.getInstance().setProductDetailData(productData);
		Intent intent = new Intent(context, MyOrderConfirmActivity.class);
		context.startActivity(intent);
	}

	// 打开老师主页面
	public static void openTeacherHome(Context context, Teacher teacherInfo) {
		// Passes 0 as jumpFromTeacherList.
		openTeacherHomeAt(context, teacherInfo, 0);
	}

	public static void openTeacherHomeAt(Context context, Teacher teacherInfo,
			int fromWhere) {
		CourserApplication.getAppDelegate().onEvent("TeacherHome");
		GlobalData.getInstance().setSelectedTeacher(teacherInfo);
		Intent intent = new Intent(context, TeacherMainActivity.class);

		intent.putExtra("jumpFromTeacherList", fromWhere);
		context.startActivity(intent);
	}

	public static void openShare(Context context, SHARE_MEDIA share_media) {
		// The share target goes through GlobalData; SharedActivity gets no extras.
		GlobalData.getInstance().setSharedType(share_media);
		Intent intent = new Intent(context, SharedActivity.class);
		context.startActivity(intent);
	}

	public static void openLoginCheck(Context context, Boolean banBackPress) {
		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		intent.putExtra("typeKey", 1);
		// banBackPress is a Boolean object, so Java picks the putExtra(String, Serializable)
		// overload, and a null argument is stored as a null value rather than a boolean.
		intent.putExtra("check_login", banBackPress);
		context.startActivity(intent);
		// When called from the login screen itself, that screen is finished after the new one is
		// started, so the two do not stack.
		if (context instanceof RegisterAndLoginActivity) {
			((RegisterAndLoginActivity) context).getUserType();
			((RegisterAndLoginActivity) context).finish();
		}
	}

	/**
	 * 
	 * @param forwardPage
	 *            如果需要有跳转的话，就传递该值处理
	 */

	public static void openMainForward(Context context, String forwardPage) {

		// FLAG_ACTIVITY_CLEAR_TOP with NEW_TASK brings an existing MainActivity forward and
		// finishes the activities above it, or creates one if none is running.
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		// forward is added only for a non-empty page name; null or "" leaves the extra out.
		if (!TextUtils.isEmpty(forwardPage)) {
			intent.putExtra("forward", forwardPage);
		}
		context.startActivity(intent);
	}

	public static void openImageBrowse(Context context, String imageUrl,
			int from) {
		// Opening the image viewer first sets the can-quit-chatroom flag in GlobalData to false.
		GlobalData.getInstance().setCanQuitChatroom(false);
		GlobalData.getInstance().setImageUrl(imageUrl);
		Intent intent = new Intent(context, ImageBrowseActivity.class);
		intent.putExtra("SkipFrom", from);
		context.startActivity(intent);
		// The zoom-out enter animation can only be overridden on an Activity, so a non-activity
		// Context opens the viewer with the default transition.
		if (context instanceof Activity)
			((Activity) context).overridePendingTransition(R.anim.zoom_out, 0);
	}

	public static void openLearningPlan(Context context, String uiTitletext,
			int businessId, String ticketDescribeText) {
		Intent intent = new Intent(context, MyLearningPlanActivity.class);
		// These key strings must match, exactly as spelled, the ones the plan screen reads.
		intent.putExtra("learning_paln_ui_title_key", uiTitletext);
		intent.putExtra("learning_paln_business_id_key", businessId);
		intent.putExtra("learning_paln_ticket_describe_key", ticketDescribeText);
		context.startActivity(intent);
	}

	public static void openWebPage(Context context, String title, String url) {
		// Delegates with the right button shown.
		openWebPageOption(context, title, url, true);
	}

	public static void openProductPay(Context context, String productId,
			String productName, int productNum, String review_url, int addressId) {
		// Shop goods checkout: type productGoods and video id -1, so no videoID extra is sent.
		openProductPayTyped(context, productId, productName, productNum,
				review_url, addressId, "productGoods", -1);
	}

	public static void openProductPayTyped(Context context, String productId,
			String productName, int productNum, String review_url,
			int addressId, String productType, int videoId) {
		Intent intent = new Intent(context, ProductPayActivity.class);
		intent.putExtra("productID", productId);
		intent.putExtra("productName", productName);
		intent.putExtra("productNum", productNum);
		intent.putExtra("productCoverURL", review_url);
		// Negative addressId or videoId leaves that extra out. For example -1 from openProductPay
		// drops videoID, and -1 from openProductVideo drops addressID.
		if (addressId >= 0)
			intent.putExtra("addressID", addressId);
		intent.putExtra("productType", productType);
		if (videoId >= 0)
			intent.putExtra("videoID", videoId);
		context.startActivity(intent);
	}

	public static void openProductPayWithValidity(Context context,
			String productId, String productName, int productNum,
			String review_url, int addressId, String productType, int videoId,
			Boolean isValidity, int validityDay) {
		Intent intent = new Intent(context, ProductPayActivity.class);
		intent.putExtra("productID", productId);
		intent.putExtra("productName", productName);
		intent.putExtra("productNum", productNum);
		intent.putExtra("productCoverURL", review_url);
		// isValidity and key_validity_day are always added, even when validity is off; isValidity,
		// a Boolean object, goes through the Serializable overload.
		intent.putExtra("isValidity", isValidity);
		intent.putExtra("key_validity_day", validityDay);
		if (addressId >= 0)
			intent.putExtra("addressID", addressId);
		intent.putExtra("productType", productType);
		if (videoId >= 0)
			intent.putExtra("videoID", videoId);
		context.startActivity(intent);
	}

	public static void openSharedPost(Context context, String title,
			String shareUrl, Post selectedPost) {
		// Stores the post in GlobalData for sharing, then opens the URL in the web screen with the
		// right button shown.
		GlobalData.getInstance().setSharedPost(selectedPost);
		openWebPage(context, title, shareUrl);
	}

	public static void openProductOrderBasic(Context context, String orderId,
			String productName, String coverURL) {
		// Plain order with a null product type, which openProductOrderFull turns into
		// productOrder.
		openProductOrder(context, orderId, productName, coverURL, null);
	}

	public static void openProductOrder(Context context, String orderId,
			String productName, String coverURL, String productType) {
		// Defaults: no product id, accept 0, no live ticket name and a ticket price of 0.
		openProductOrderFull(context, orderId, productName, coverURL,
				productType, null, 0, null, 0);
	}

	public static void openProductOrderLive(Context context, String orderId,
			String productName, String coverURL, String productType,
			int accept, String liveName, int livePrice) {
		// Live-ticket variant: passes accept, name and price through, with no product id.
		openProductOrderFull(context, orderId, productName, coverURL,
				productType, null, accept, liveName, livePrice);
	}

	public static void openProductOrderWithType(Context context,
			String orderId, String productName, String coverURL,
			String productType, String productId) {
		// Passes the product id and leaves the live-ticket fields at their defaults.
		openProductOrderFull(context, orderId, productName, coverURL,
				productType, productId, 0, null, 0);
	}

	public static void openProductOrderFull(Context context, String orderId,
			String productName, String coverURL, String productType,
			String productId, int accept, String liveName, int livePrice) {
		Intent intent = new Intent(context, ProductPayActivity.class);
		// Keyed by order id rather than product; unlike openProductPayTyped it always writes
		// productID and the live-ticket extras, even when they are null or 0.
		intent.putExtra("orderID", orderId);
		intent.putExtra("productName", productName);
		intent.putExtra("productCoverURL", coverURL);
		// A null or empty type becomes productOrder; for example openProductOrderBasic passes null
		// and the pay screen gets productOrder.
		intent.putExtra(
				"productType",
				TextUtils.isEmpty(productType) ? "productOrder" : productType);
		intent.putExtra("productID", productId);
		intent.putExtra("acceptliveticket", accept);
		intent.putExtra("liveTicketName", liveName);
		intent.putExtra("liveTicketPrice", livePrice);

		context.startActivity(intent);
	}

	public static void openWebPageOption(Context context, String title,
			String url, boolean showRightInfo) {
		Intent intent = new Intent(context, CustomWebViewActivity.class);
		intent.putExtra("BUNDLE_CUSTOM_WEBKIT_TITLE", title);
		intent.putExtra("BUNDLE_CUSTOM_WEBKIT_URL", url);
		intent.putExtra("SHOW_RIGHT_BTN", showRightInfo);
		// Each plain web-page open resets the plan-page flag to false and openLxPlanPage sets it
		// to true, so the flag in GlobalData reflects whichever of the two ran last.
		GlobalData.getInstance().setIsLXPlanPage(false);
		context.startActivity(intent);
	}

	public static void openLxPlanPage(Context context, String title,
			String url, boolean showRightInfo, Post post, String shareUrl) {
		// The post is stored for sharing before the web screen opens; the extras match
		// openWebPageOption.
		GlobalData.getInstance().setSharedPost(post);
		Intent intent = new Intent(context, CustomWebViewActivity.class);
		intent.putExtra("BUNDLE_CUSTOM_WEBKIT_TITLE", title);
		intent.putExtra("BUNDLE_CUSTOM_WEBKIT_URL", url);
		intent.putExtra("SHOW_RIGHT_BTN", showRightInfo);
		GlobalData.getInstance().setIsLXPlanPage(true);
		context.startActivity(intent);
	}

	public static void openTeacherPhotoBrowser(Context context,
			List<AlbumPhotoData> photoPreviewList, int position,
			boolean isFromTeatcher) {
		Intent intent = new Intent(context, TeacherPhotoBrowserActivity.class);
		// The photo list and start position are assigned to static fields of
		// TeacherPhotoBrowserFragment rather than the Intent or GlobalData; the list reference is
		// shared, not copied.
		TeacherPhotoBrowserFragment.photoList = photoPreviewList;
		TeacherPhotoBrowserFragment.currentPosition = position;
		intent.putExtra("jumpfromteacherrole", isFromTeatcher);
		context.startActivity(intent);
		if (context instanceof Activity)
			((Activity) context).overridePendingTransition(R.anim.zoom_out, 0);
	}

	public static void openPhotoPreview(Context context,
			List<String> photoList, List<ImageInfo> imageList, int clickIndex) {
		// Delegates with a null title.
		openPhotoPreviewTitled(context, photoList, imageList, clickIndex, null);
	}

	public static void openPhotoPreviewTitled(Context context,
			List<String> photoList, List<ImageInfo> imageList, int clickIndex,
			String title) {
		// Both lists, the clicked index and the title go to GlobalData, then the login screen
		// opens with typeKey 23 rather than an image screen.
		GlobalData.getInstance().setPhotoList(photoList);

		GlobalData.getInstance().setPreviewList(imageList);
		GlobalData.getInstance().setPhotoPosition(clickIndex); // 打开哪一个的位置
		GlobalData.getInstance().setPhotoTitle(title);

		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		intent.putExtra("typeKey", 23);
		context.startActivity(intent);
		// Same zoom-out transition as the other viewers, applied only when the caller is an
		// Activity.
		if (context instanceof Activity)
			((Activity) context).overridePendingTransition(R.anim.zoom_out, 0);
	}

	public static void openMainFirstStart(Context context, boolean isFirstStart) {
		// The first-start flag goes to GlobalData; the main screen then starts with no flags,
		// unlike openMainForward.
		GlobalData.getInstance().setFirstStart(isFirstStart);
		Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
	}

	public static void openRecommendVolunteer(Context context) {
		Intent intent = new Intent(context, RecommendVolunteerActivity.class);
		context.startActivity(intent);
	}

	// ---------------------------------------------------------------

	public static void openChatRoom(Context context, int roomId) {
		// Opens the room with skipFlag 0: the room screen shows the catch-teacher button.
		openChatRoomWithFlag(context, roomId, 0);
	}

	public static void openProductDetailWithTag(Context context,
			int productId, String productImageUrl, final String OEMTag) {
		// Same extras as openProductDetail plus OEMTag.
		Intent intent = new Intent(context, ProductDetailActivity.class);
		intent.putExtra("productId", productId);
		intent.putExtra("imageUrl", productImageUrl);
		intent.putExtra("OEMTag", OEMTag);
		context.startActivity(intent);
	}

	public static void openCourseEvaluate(Context context, int videoID,
			String videoTitle, String videoCoverURL, String teacherName) {
		// Course details go only as extras: id, title, cover URL and teacher name; nothing is
		// stored in GlobalData.
		Intent intent = new Intent(context, CourseEvaluateActivity.class);
		intent.putExtra("courseId", videoID);
		intent.putExtra("courseTitle", videoTitle);
		intent.putExtra("courseCoverURL", videoCoverURL);
		intent.putExtra("teacherName", teacherName);
		context.startActivity(intent);
	}

	public static void openCourseDefault(Context context, Course course) {
		// Opens the course main screen, passing 0 as the start type argument.
		openCourseMain(context, course, 0);
	}

	public static void startCourseDownload(Context context, Course course,
			int downloadAction) {
		// Logging needs the video id, so a null course skips the event but is still stored, and
		// the service still starts.
		if (course!=null){
			EventLogger.logEvent(context, "download", "vid:"+course.video_id);	
		}
		// As in startDownloadService, the course goes through GlobalData and only the action code
		// is in the Intent.
		GlobalData.getInstance().setDownloadCourse(course);
		Intent intent = new Intent(context, DownloadManagerService.class);
		intent.putExtra("BUNDLE_KEY_DOWNLAD_ACTION", downloadAction);
		context.startService(intent);
	}

	public static void openUploadPhotoFile(Context context, String imgUrl) {
		Intent intent = new Intent(context, UploadPhotoActivity.class);
		intent.putExtra("photoFilePath", imgUrl);
		context.startActivity(intent);
	}

	public static void openOrderDetailWithProduct(Context context,
			String orderId, String productId) {
		// Unlike openOrderDetail, this passes only ids and leaves the selected order in GlobalData
		// unchanged.
		Intent intent = new Intent(context, MyOrderDetailActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("productId", productId);
		context.startActivity(intent);
	}

	public static void openGiftProductPay(Context context, String productId,
			String productName, int productPrice, String review_url, int teacherId) {
		Intent intent = new Intent(context, ProductPayActivity.class);
		intent.putExtra("productID", productId);
		intent.putExtra("productName", productName);
		// The productPrice argument is sent under the productNum key, with type productGift and
		// the teacher id as extras.
		intent.putExtra("productNum", productPrice);
		intent.putExtra("productCoverURL", review_url);
		intent.putExtra("productType", "productGift");
		intent.putExtra("teacherID", teacherId);
		context.startActivity(intent);
	}

	public static void openMyCafeHouseWithMsg(Context context,
			boolean hasCafeNewMessage) {
		CourserApplication.getAppDelegate().onEvent("MyCoffeeHouse");
		Intent intent = new Intent(context, MyCafeHouseActivity.class);
		// hasNewMsg is always written, so the screen receives false rather than no value when
		// reached through openMyCafeHouse.
		intent.putExtra("hasNewMsg", hasCafeNewMessage);
		context.startActivity(intent);
	}

	public static void openSelectCity(Context context) {
		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		// The select-city flow is a mode of the login screen, typeKey 32.
		intent.putExtra("typeKey", 32);
		context.startActivity(intent);
	}

	public static void openCourseByVideoId(Context context, int video_id) {
		// Builds a Course with only the id, both diamond prices set to 1 and no title or cover,
		// and opens it through openCourseMain.
		Course course = new Course();
		course.video_id = video_id;
		course.real_diamond_price = 1;
		course.diamond_price = 1;
		openCourseMain(context, course, 0);
	}

	public static void openEditMood(Context context, String oldMood) {
		Intent intent = new Intent(context, EditMoodActivity.class);
		intent.putExtra("userMoodKey", oldMood);
		context.startActivity(intent);
	}

	public static void openProductOrderPlain(Context context, String orderId,
			String productName) {
		// Order pay with no cover and no type; the type becomes productOrder.
		openProductOrder(context, orderId, productName, null, null);
	}

	public static void openMyVideoLogin(Context context, boolean isDownloadMode) {
		CourserApplication.getAppDelegate().onEvent("MyVideo");
		// The download-mode flag is stored before the login screen opens with typeKey 28;
		// openMyStudyLessons uses the same key but leaves the flag as it was.
		GlobalData.getInstance().setToDownload(isDownloadMode);
		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		intent.putExtra("typeKey", 28);
		context.startActivity(intent);
	}

	public static void openAddressLoginNoSelect(Context context) {
		// Clears the select flag; the address id stored in GlobalData is not touched.
		GlobalData.getInstance().setSelectedAddress(false);
		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		intent.putExtra("typeKey", 30);
		context.startActivity(intent);
	}

	public static void startDownloadAction(Context context, int downloadAction) {
		// Sends only an action code; whatever download record or course was last stored in
		// GlobalData is left in place.
		Intent intent = new Intent(context, DownloadManagerService.class);
		intent.putExtra("BUNDLE_KEY_DOWNLAD_ACTION", downloadAction);
		context.startService(intent);
	}

	public static void openLoginPhone(Context context, String number) {
		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		intent.putExtra("typeKey", 1);
		// The phone number is added only when non-empty; otherwise this matches openLoginHome.
		if (!TextUtils.isEmpty(number)) {
			intent.putExtra("phone_number", number);
		}
		context.startActivity(intent);
		if (context instanceof RegisterAndLoginActivity) {
			int userType = ((RegisterAndLoginActivity) context).getUserType();
			// The calling login screen is finished only when its user type is 14; any other value
			// keeps it on the back stack under the new one.
			if (userType == 14) {
				((RegisterAndLoginActivity) context).finish();
			}
		}
	}

	public static void openDownloadCourseMyVideo(Context context,
			boolean isDownloadMode) {
		// Same event and download-mode flag as openMyVideoLogin, but it opens the download screen
		// directly instead of going through login.
		CourserApplication.getAppDelegate().onEvent("MyVideo");
		GlobalData.getInstance().setToDownload(isDownloadMode);
		Intent intent = new Intent(context, DownloadCourseActivity.class);
		context.startActivity(intent);
	}

	public static void openAddressLoginEmpty(Context context) {
		// Stores a null address, clearing any earlier selection.
		openAddressLogin(context, null);
	}

	public static void openImageBrowseDefault(Context context, String url) {
		// Delegates with SkipFrom 0.
		openImageBrowse(context, url, 0);
	}

	public static void openTeacherVideoById(Context context, int teacherId) {
		CourserApplication.getAppDelegate().onEvent("TeacherVideo");
		Intent intent = new Intent(context, TeacherVideoListActivity.class);
		// The teacher id travels as an extra; openTeacherVideoList sends none.
		intent.putExtra("teacherId", teacherId);
		context.startActivity(intent);
	}

	/**
	 * 标记上已完成的课程时的登录认证
	 */
	public static void openFinishedCourseLogin(Context context) {
		CourserApplication.getAppDelegate().onEvent("FinishedCourse");
		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		// Finished-course login uses typeKey 29.
		intent.putExtra("typeKey", 29);
		context.startActivity(intent);
	}
	
	public static void openOrderDetailById(Context context, String orderId){
		// Id-only variant: neither productId nor the GlobalData order is set.
		Intent intent = new Intent(context, MyOrderDetailActivity.class);
		intent.putExtra("orderId", orderId);
		context.startActivity(intent);
	}

	public static void openMyStudyLessons(Context context) {
		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		// Same typeKey 28 as openMyVideoLogin, but with no event and no change to the
		// download-mode flag.
		intent.putExtra("typeKey", 28);
		context.startActivity(intent);
	}

	public static void openUserPhotos(Context context) {
		Intent intent = new Intent(context, UserPhotosActivity.class);
		context.startActivity(intent);
	}

	public static void openCafeHome(Context context) {
		CourserApplication.getAppDelegate().onEvent("CoffeeHouse");
		Intent intent = new Intent(context, CafeHomeActivity.class);
		context.startActivity(intent);
	}

	public static void openChatRoomList(Context context) {
		// Logs the event ChattingVideoone before opening the room list.
		CourserApplication.getAppDelegate().onEvent("ChattingVideoone");
		Intent intent = new Intent(context, ChatRoomListActivity.class);
		context.startActivity(intent);
	}

	public static void openMyTask(Context context) {
		CourserApplication.getAppDelegate().onEvent("MyTask");
		Intent intent = new Intent(context, MyTaskActivity.class);
		context.startActivity(intent);
	}

	public static void openPay(Context context) {
		// Logs RechargeFour and opens the pay screen with no extras.
		CourserApplication.getAppDelegate().onEvent("RechargeFour");
		Intent intent = new Intent(context, PayActivity.class);
		context.startActivity(intent);
	}

	public static void openSelectSchool(Context context) {
		CourserApplication.getAppDelegate().onEvent("MySchool");
		Intent intent = new Intent(context, SelectSchoolActivity.class);
		context.startActivity(intent);
	}

	public static void openLoginHome(Context context) {
		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		// Login mode typeKey 1 with no extra data, shared with openLoginCheck and openLoginPhone.
		intent.putExtra("typeKey", 1);
		context.startActivity(intent);
		if (context instanceof RegisterAndLoginActivity) {
			int userType = ((RegisterAndLoginActivity) context).getUserType();
			if (userType == 14){
				((RegisterAndLoginActivity) context).finish();
			}
		}
	}

	public static void openAccountRegister(Context context) {
		CourserApplication.getAppDelegate().onEvent("AccountRegist");
		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		// Registration is typeKey 2; password recovery uses 3 and mobile verification 8.
		intent.putExtra("typeKey", 2);
		context.startActivity(intent);
	}

	public static void openRegisterGuide(Context context) {
		Intent intent = new Intent(context, RegisterGuideActivity.class);
		context.startActivity(intent);
	}

	public static void openVerifyMobile(Context context) {
		CourserApplication.getAppDelegate().onEvent("VerifyMobile");
		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		intent.putExtra("typeKey", 8);
		context.startActivity(intent);
	}

	public static void openRecoveryPassword(Context context) {
		CourserApplication.getAppDelegate().onEvent("RecoveryPassword");
		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		intent.putExtra("typeKey", 3);
		context.startActivity(intent);
	}

	/**
	 * context must be a MainActivity; any other Context makes the cast throw ClassCastException,
	 * and no new screen is started.
	 */
	public static void openSearch(Context context) {
		// SearchFragment is a fragment of MainActivity, which logs the event when it shows it.
		((MainActivity) context).switchMenu(MenuType.Search);
	}

	public static void openMyWealth(Context context) {
		CourserApplication.getAppDelegate().onEvent("LorrorexCoin");
		Intent intent = new Intent(context, MyWealthActivity.class);
		context.startActivity(intent);
	}

	public static void openMyInfo(Context context) {
		CourserApplication.getAppDelegate().onEvent("MyInfo");
		Intent intent = new Intent(context, MyUserInfoActivity.class);
		context.startActivity(intent);
	}

	public static void openNickName(Context context) {
		CourserApplication.getAppDelegate().onEvent("NickName");
		Intent intent = new Intent(context, RegisterAndLoginActivity.class);
		// Nickname editing runs inside the login screen as typeKey 4.
		intent.putExtra("typeKey", 4);
		context.startActivity(intent);
	}

	public static void openAccountSafe(Context context) {
		CourserApplication.getAppDelegate().onEvent("MySafty");
		Intent intent = new Intent(context, AccountSafeActivity.class);
		context.startActivity(intent);
	}

	public static void openModifyPassword(Context context) {
		CourserApplication.getAppDelegate().onEvent("MyPassword");
		Intent intent = new Intent(context, ModifyPasswordActivity.class);
		context.startActivity(intent);
	}

	public static void openAbout(Context context) {
		CourserApplication.getAppDelegate().onEvent("AboutLorrorex");
		Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}
	
	public static void openWelcome(Context context) {
		// Starts the welcome screen with no flags and without finishing the caller, unlike
		// launchHome.
		Intent intent = new Intent(context, WelcomeActivity.class);
		context.startActivity(intent);
	}

}
