/*
 * Shows one course's detail screen: title, counts, teacher, price, validity days, tags, related
 * videos, a handout download button, follow and praise controls and, for live videos, a
 * gift-ranking list. The course comes from GlobalData in onCreate and is bound in onCreateView. A
 * LoadDataCompletedEvent keyed by the course's video_id swaps in the latest copy from
 * CourseDetailModel, writes it back to GlobalData and rebinds every view. For video_type 4 it also
 * starts a GiftRankModel load, whose completion comes back through the same handler under a key
 * ending in GIFT_RANK_TAG. Share, download and chat clicks are passed to an OnTabActionListener,
 * while follow, favorite and praise work directly against the server and shared singletons.
 */
package com.lorrorex.courser.fragment.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.course.PDFDetailActivity;
import com.lorrorex.courser.activity.pay.PayInfo;
import com.lorrorex.courser.adapter.chatlist.ContributionAdapter;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.AddDataEvent;
import com.lorrorex.courser.bean.DeleteCourserEvent;
import com.lorrorex.courser.bean.DeletePriceContainerEvent;
import com.lorrorex.courser.bean.DownloadInfo;
import com.lorrorex.courser.bean.MainActionEvent;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.bean.RemoveDataEvent;
import com.lorrorex.courser.bean.VideoWatchCountChangedEvent;
import com.lorrorex.courser.update.DownloadThread;
import com.lorrorex.courser.update.ProgressListener;
import com.lorrorex.courser.fragment.mylexue.MyFocusCourserFragment;
import com.lorrorex.courser.fragment.shared.ModelBaseFragment;
import com.lorrorex.courser.fragment.teacher.TeacherListFragment;
import com.lorrorex.courser.fragment.user.FollowTeacherListFragment;
import com.lorrorex.courser.model.CourseDetailModel;
import com.lorrorex.courser.model.GiftRankModel;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.contact.ChatRoomInfo;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.TagData;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.util.ToastUtil.ToastType;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.common.ProgressButton;
import com.lorrorex.courser.view.course.RelatedCourseView;
import com.lorrorex.courser.view.shared.ActionBarItem;
import com.lorrorex.courser.view.shared.ActionBarItem.ActionItemListener;
import com.lorrorex.courser.view.shared.FavoriteView;
import com.lorrorex.courser.view.shared.FavoriteView.FavoriteViewListener;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.MyTextView;
import com.lorrorex.courser.view.widget.TabListView.TagItem;
import com.lorrorex.courser.view.widget.TabListView.TagListView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * 课程首页
 * 
 */
public class CourseInfoFragment extends ModelBaseFragment implements View.OnClickListener {

	/**
	 * Handout folder under external storage. The user id follows it with no separator, so user 42
	 * and video 1001 give "<storage>/courser/pdf/video42_1001/".
	 */
	public static final String VIDEO_DIR = "/courser/pdf/video";
	public static int state = 0;
	/**
	 * Suffix of the event key handed to GiftRankModel; onEvent(LoadDataCompletedEvent) recognises
	 * gift-rank completions by testing the key with endsWith.
	 */
	private final static String GIFT_RANK_TAG = "CourseGiftRankTag";
	/**
	 * Course being shown, shared with GlobalData's selected course. The PayInfo, delete and
	 * price-container handlers read course.video_id without a null check, so they need this to be
	 * set.
	 */
	private Course course;
	private TextView titleView, praiseCountView, dispraiseCountView, remainingDaysView;
	private MyTextView descriptionView;
	private LinearLayout relatedCourseList, relatedTestList, followContainer, unfollowContainer;
	private ImageView shareIcon, followIcon, unfollowIcon, courseTypeIcon;
	private ActionBarItem downloadItem, favoriteItem;
	private CircularImage teacherAvatar;
	private View praiseContainer, dispraiseContainer, relatedCourseContainer,
			relatedTestContainer, headerDivider, shortDivider, tagContainer, contributionContainer;
	private TextView teacherNameView, watchCountView, originalPriceView, realPriceView,
			videoCountView, relatedCourseTitle, relatedTestTitle;
	private ImageView coinTypeIcon;
	private FavoriteView praiseView, dispraiseView;
	private Button chatRoomButton;
	private TagListView tagListView;
	private ListView contributionList;
	private ContributionAdapter contributionAdapter;
	/**
	 * Reused for every bind: buildTagItems clears and refills it before it is handed to
	 * tagListView, so repeated binds don't pile up tags.
	 */
	private List<TagItem> tagItems = new ArrayList<TagItem>();

	/**
	 * Its current text acts as its state: the click handler downloads on "免费下载讲义", ignores "正在下载"
	 * and opens the PDF on "浏览讲义".
	 */
	ProgressButton handoutButton;

	/**
	 * Receives only Share, Download and Chat from onClick; while it is null those clicks do
	 * nothing.
	 */
	private OnTabActionListener listener;

	/**
	 * Kept apart from the view so a setDownloaded call made before the view exists still picks the
	 * finished icon when bindCourse runs.
	 */
	private boolean downloaded;
	/**
	 * Limits requestGiftRank to one load per view; initViews sets it back to false, so a recreated
	 * view may load again.
	 */
	private boolean giftRankRequested = false;

	/**
	 * The course is read once here; later changes arrive only through the onEvent handlers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		course = GlobalData.getInstance().getSelectedCourse();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_course_courseinfofragment, null);
		// Must run first: bindCourse and refreshDownloadButton dereference the view fields that
		// initViews assigns.
		initViews(view);
		bindCourse(course);
		refreshDownloadButton();
		return view;
	}

	/**
	 * Finds every view and wires listeners. The handout button starts hidden until
	 * refreshDownloadButton finds a download_url.
	 */
	private void initViews(View view) {
		handoutButton = (ProgressButton) view.findViewById(R.id.courseinfofragment_course_handout);
		handoutButton.setVisibility(View.GONE);
		handoutButton.setOnProgressButtonClickListener(new ProgressButton.ProgressClickListener() {
			@Override
			public void onProgressClick() {
				// Signed-out users go to login first. Bought courses, or a null course, act on the
				// button text; anyone else gets a purchase prompt.
				if(!SignInUser.getInstance().isSignIn()){
					ActivityNavigator.openLoginHome(getActivity());
				}else if(null==course||course.bought){
					if(handoutButton.getText().equals("免费下载讲义")){
						// Without a URL there is nothing to download; the same null course that
						// let control into this branch also returns here.
						if(null==course||TextUtils.isEmpty(course.download_url))
							return;
					CourserApplication.getAppDelegate().onEvent("FileDownload");
						// This folder and file name must match the ones built in
						// refreshDownloadButton and the browse branch, or a finished download
						// would not be found on the next visit.
						String dirPath= Environment.getExternalStorageDirectory().getPath()+VIDEO_DIR+SignInUser.getInstance().getUserId()+"_"+course.video_id+"/";
						String url=course.download_url;
						// Takes the last path segment as the file name: "a/b/notes.pdf" gives
						// "notes.pdf". A URL with no '/' makes lastIndexOf return -1, so the whole
						// URL is used.
						String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
						DownloadThread downloadThread=new DownloadThread(course.download_url,dirPath,fileName);
						downloadThread.setListener(new ProgressListener(){

							@Override
							public void onFinished(int finishedCount, boolean success) {

							}

							@Override
							public void onProgress(long finished, long max, final int percent) {
								// Progress is applied from a Runnable posted to the application's
								// main handler, not inside the callback itself.
								CourserApplication.getMainHandler().post(new Runnable() {
									@Override
									public void run() {
										// Only multiples of 5 reach the button: 37 is dropped and
										// 40 is shown, which keeps redraws down.
										if(percent%5==0)
										handoutButton.setProgress(percent);
									}
								});
							}

							@Override
							public void onStatusChanged(int status) {

							}
						});
						// The thread is started before the button switches to its progress
						// display; the finish and status callbacks are empty, so progress is the
						// only feedback.
						downloadThread.start();
						handoutButton.startProgress();
					}else if(handoutButton.getText().equals("正在下载")){
						// 下载中,不做处理
					}else if(handoutButton.getText().equals("浏览讲义")){
						// The browse branch rebuilds the same path as the download branch and
						// hands it to PDFDetailActivity as the "filePath" extra.
						CourserApplication.getAppDelegate().onEvent("ViewFile");
						Intent intent = new Intent();
						String dirPath= Environment.getExternalStorageDirectory().getPath()+VIDEO_DIR+SignInUser.getInstance().getUserId()+"_"+course.video_id+"/";
						String url=course.download_url;
						String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
						intent.putExtra("filePath", dirPath+fileName);
						intent.setClass(getActivity(), PDFDetailActivity.class);
						startActivity(intent);
					}
				}else{
					// Users who haven't paid are prompted to buy. Only the Ok button acts, posting
					// a Play action for this video_id; Cancel and any other button close the
					// dialog without effect.
					DialogUtils.showCustomAlertWithFourTexts(getActivity(), "","已付费的同学才可以免费下载哦", "前往购买", "取消", new ConfirmDialog.OnDialogButtonListener() {
						@Override
						public void onButtonClick(ConfirmDialog.DialogButton pressedButton) {
							if (pressedButton != ConfirmDialog.DialogButton.Cancel) {
								if (pressedButton == ConfirmDialog.DialogButton.Ok) {
									EventBus.getDefault().post(
											MainActionEvent.build(String.valueOf(course.video_id),
													MainActionEvent.ActionType.Play));
								}
							}
						}
					});
				}
			}
		});
		titleView = (TextView) view.findViewById(R.id.courseinfofragment_course_title);
		watchCountView = (TextView) view.findViewById(R.id.courseinfofragment_course_watch_count);
		remainingDaysView = (TextView) view.findViewById(R.id.courseinfofragment_course_dats_remaining);
		praiseCountView = (TextView) view.findViewById(R.id.courseinfofragment_course_praise_count);
		dispraiseCountView = (TextView) view
				.findViewById(R.id.courseinfofragment_course_dispraise_count);
		descriptionView = (MyTextView) view.findViewById(R.id.courseinfofragment_course_description);

		teacherAvatar = (CircularImage) view.findViewById(R.id.courseinfofragment_teacher_avatar);
		teacherNameView = (TextView) view.findViewById(R.id.courseinfofragment_course_teacher_name);
		view.findViewById(R.id.courseinfofragment_course_teacher_name_container).setOnClickListener(this);
		videoCountView = (TextView) view.findViewById(R.id.courseinfofragment_course_video_count);
		teacherAvatar.setOnClickListener(this);

		relatedCourseContainer = view.findViewById(R.id.courseinfofragment_related_course_container);
		relatedCourseTitle = (TextView) view
				.findViewById(R.id.courseinfofragment_related_course_title);
		relatedCourseList = (LinearLayout) view
				.findViewById(R.id.courseinfofragment_relatedcourse_container);

		relatedTestContainer = view.findViewById(R.id.courseinfofragment_related_test_container);
		relatedTestTitle = (TextView) view
				.findViewById(R.id.courseinfofragment_related_test_title);
		relatedTestList = (LinearLayout) view
				.findViewById(R.id.courseinfofragment_relatedtest_container);

		chatRoomButton = (Button) view.findViewById(R.id.courseinfofragment_course_enter_chatroom);
		followContainer = (LinearLayout) view.findViewById(R.id.courseinfofragment_teacher_fans_follow);
		unfollowContainer = (LinearLayout) view
				.findViewById(R.id.courseinfofragment_teacher_fans_unfollow);
		followContainer.setOnClickListener(this);
		unfollowContainer.setOnClickListener(this);
		followIcon = (ImageView) view
				.findViewById(R.id.teacher_main_foot_fans_follow_imageview);
		unfollowIcon = (ImageView) view
				.findViewById(R.id.teacher_main_foot_fans_unfollow_imageview);

		downloadItem = (ActionBarItem) view.findViewById(R.id.courseinfofragment_course_download);
		downloadItem.setActionItemIcon(R.drawable.tab_download_btn_selector);
		shareIcon = (ImageView) view.findViewById(R.id.courseinfofragment_course_share);

		// The second collect view keeps its layout space but is never shown; favoriteItem below is
		// the one that works.
		View hiddenCollectView = view.findViewById(R.id.courseinfofragment_course_collect1);
		hiddenCollectView.setVisibility(View.INVISIBLE);
		favoriteItem = (ActionBarItem) view.findViewById(R.id.courseinfofragment_course_collect);

		chatRoomButton.setOnClickListener(this);
		shareIcon.setOnClickListener(this);
		downloadItem.setOnClickListener(this);

		favoriteItem.setupItemFull(R.drawable.tab_collection_btn_selector,
				R.drawable.toolbar_collection_btn_default, R.string.actionbar_favorite,
				R.string.actionbar_favorite, true, true);
		// Collect state is flipped locally first. Collecting posts an AddDataEvent with the whole
		// course to the list keyed by MyFocusCourserFragment's name, and uncollecting posts a
		// RemoveDataEvent with just the video_id. The toast then follows the new state.
		favoriteItem.setOnActionListener(new ActionItemListener() {

			@Override
			public void onToggled() {
				if (course != null) {
					course.collect = !course.collect;
					if (course.collect) {
						CourserApplication.getAppDelegate().onEvent("VideoCollect");
						EventBus.getDefault().post(
								AddDataEvent.build(MyFocusCourserFragment.class.getSimpleName(),
										course));
					} else {
						CourserApplication.getAppDelegate().onEvent("AbandonVideoCollect");
						EventBus.getDefault().post(
								RemoveDataEvent.build(MyFocusCourserFragment.class.getSimpleName(),
										course.video_id));
					}
					ToastUtil
							.getInstance()
							.show(
									getHostActivity(),
									course.collect ? R.string.course_main_dialog_favor_success
											: R.string.course_main_dialog_unfavor_success,
									ToastType.DONE);
				}
			}

			@Override
			public void onRequestStarted() {

			}

			@Override
			public void onRequestFailed() {

			}
		});
		coinTypeIcon = (ImageView) view.findViewById(R.id.courseinfofragment_course_coin_type);
		originalPriceView = (TextView) view
				.findViewById(R.id.courseinfofragment_course_original_price);
		realPriceView = (TextView) view.findViewById(R.id.courseinfofragment_course_real_price);
		praiseView = (FavoriteView) view.findViewById(R.id.courseinfofragment_course_praise_icon);
		dispraiseView = (FavoriteView) view
				.findViewById(R.id.courseinfofragment_course_dispraise_icon);
		courseTypeIcon = (ImageView) view.findViewById(R.id.courseinfofragment_course_coursetype);

		praiseContainer = view.findViewById(R.id.courseinfofragment_course_praise_container);
		dispraiseContainer = view.findViewById(R.id.courseinfofragment_course_dispraise_container);
		tagContainer = view.findViewById(R.id.courseinfofragment_course_tag_container);
		tagListView = (TagListView) view.findViewById(R.id.courseinfofragment_taglistview);
		headerDivider = view.findViewById(R.id.courseinfofragment_course_header_divider_container);
		shortDivider = view.findViewById(R.id.courseinfofragment_course_short_divider_line);

		praiseContainer.setOnClickListener(this);
		dispraiseContainer.setOnClickListener(this);

		praiseView.setFavoriteIcons(R.drawable.tab_appraise_btn_selector,
				R.drawable.toolbar_appraise_good_btn_selected,
				getString(R.string.teacher_album_prise_success),
				getString(R.string.teacher_album_prise_failed), true);
		// Praise and dispraise exclude each other: while a praise request is pending or after it
		// succeeds, the dispraise controls stay disabled, and a failure enables them again.
		praiseView.setOnFavoriteListener(new FavoriteViewListener() {
			@Override
			public void onFavorited() {
				if (course != null) {
					course.praised = true;
					dispraiseView.setEnabled(false);
					dispraiseContainer.setEnabled(false);
					ToastUtil.getInstance().show(getHostActivity(),
							R.string.course_main_dialog_like_success);
					CourserApplication.getAppDelegate().onEvent("VideoRate+");
					// Pre-increment stores and shows the new total, so 9 praises become 10 both on
					// the course and on screen.
					setPraiseCount(++course.user_praise);
				}
			}

			@Override
			public void onUnfavorited() {
				ToastUtil.getInstance().show(getHostActivity(),
						R.string.course_main_dialog_like_failed);
				dispraiseView.setEnabled(true);
				dispraiseContainer.setEnabled(true);
			}

			@Override
			public void onFavoriteRequested() {
				dispraiseView.setEnabled(false);
				dispraiseContainer.setEnabled(false);
			}
		});
		dispraiseView.setFavoriteIcons(R.drawable.tab_step_btn_selector,
				R.drawable.toolbar_appraise_bad_btn_selected,
				getString(R.string.teacher_album_prise_success),
				getString(R.string.teacher_album_prise_failed), false);
		// Mirror of the praise listener: a pending or successful dispraise disables the praise
		// controls, and a failure enables them again.
		dispraiseView.setOnFavoriteListener(new FavoriteViewListener() {
			@Override
			public void onFavorited() {
				if (course != null) {
					course.criticaled = true;
					praiseView.setEnabled(false);
					praiseContainer.setEnabled(false);
					ToastUtil.getInstance().show(getHostActivity(),
							R.string.course_main_dialog_unlike_success);
					CourserApplication.getAppDelegate().onEvent("VideoRate-");
					setDispraiseCount(++course.user_critical);
				}
			}

			@Override
			public void onUnfavorited() {
				ToastUtil.getInstance().show(getHostActivity(),
						R.string.course_main_dialog_unlike_failed);
				praiseView.setEnabled(true);
				praiseContainer.setEnabled(true);
			}

			@Override
			public void onFavoriteRequested() {
				praiseView.setEnabled(false);
				praiseContainer.setEnabled(false);
			}
		});

		// The adapter starts empty; onEvent fills it when a gift-rank load for a live video
		// completes.
		contributionContainer = view.findViewById(R.id.courseinfofragment_live_contribution_contrainer);
		contributionList = (ListView) view.findViewById(R.id.courseinfofragment_live_contribution_list);
		contributionAdapter = new ContributionAdapter(getHostActivity());
		contributionList.setAdapter(contributionAdapter);
		giftRankRequested = false;
	}

	/**
	 * The third format argument is the negation of collected written as text, so collected=false
	 * gives a URL carrying "true". bindCourse passes the false form first and the true form
	 * second.
	 */
	private String buildFollowUrl(int vid, boolean collected) {
		return collected ? String.format(ApiUrls.videoCollectUrl, vid, "false",
				SignInUser.getInstance().getSessionId())
				: String.format(ApiUrls.videoCollectUrl, vid, "true",
						SignInUser.getInstance().getSessionId());
	}

	/**
	 * Pushes every course field into the views. A null course leaves them untouched. Callers
	 * always pass this.course, which is why the favorite URLs can read this.course directly.
	 */
	private void bindCourse(Course course) {
		if (course == null)
			return;
		titleView.setText(course.video_title);
		watchCountView.setText(CourserUtils.formatCount(course.watcher_count));
		praiseCountView.setText(String.format(getHostActivity().getString(
				R.string.course_main_info_praise_format),
				CourserUtils.formatNumberShort(course.user_praise)));
		dispraiseCountView.setText(String.format(getHostActivity().getString(
				R.string.course_main_info_dispraise_format),
				CourserUtils.formatNumberShort(course.user_critical)));
		descriptionView.setText(course.video_description);

		// With no teacher or no icon the URL stays null and the loader's fallback resources are
		// used. The default avatar is chosen by teacher_sex, or 0 when there is no teacher.
		String avatarUrl = null;
		if (course.teacher != null && course.teacher.teacher_icon != null)
			avatarUrl = course.teacher.teacher_icon.url;
		ImageLoaderHelper.getInstance().displayImage(teacherAvatar, avatarUrl,
				CourserUtils.getNoAvatarRes(),
				CourserUtils.getDefaultAvatarRes(course.teacher == null ? 0 : course.teacher.teacher_sex));

		teacherNameView.setText(course.teacher == null ? "" : course.teacher.teacher_name);

		bindRelatedCourses(course);

		favoriteItem.configure(course.collect, buildFollowUrl(this.course.video_id, false),
				buildFollowUrl(this.course.video_id, true));
		// The finished icon wins when downloaded is set; otherwise an empty or missing
		// videoDownloads list shows the disabled icon.
		if (downloaded)
			downloadItem.setActionItemIcon(R.drawable.toolbar_download_btn_finish);
		else if(course.videoDownloads==null||course.videoDownloads.size()==0)
			downloadItem.setActionItemIcon(R.drawable.toolbar_download_btn_disabled);
		else
			downloadItem.setActionItemIcon(R.drawable.tab_download_btn_selector);
		
		// Any positive diamond price, real or original, switches the label to the
		// disabled-download string; video_price plays no part here.
		downloadItem
				.setActionItemText((course.real_diamond_price > 0 || course.diamond_price > 0) ? R.string.actionbar_download_disabled
						: R.string.actionbar_download);

		// The bought flag is passed with each URL, so FavoriteView can treat buyers and non-buyers
		// differently.
		praiseView.setFavoriteUrl(course.praised, buildPraiseUrl(course.video_id), course.bought);
		dispraiseView.setFavoriteUrl(course.criticaled, buildDispraiseUrl(course.video_id),
				course.bought);

		// Praise is checked first: if both flags are set, only the dispraise controls are disabled
		// and only the praise count is coloured.
		if (course.praised) {
			dispraiseView.setEnabled(false);
			dispraiseContainer.setEnabled(false);
			praiseCountView.setTextColor(getResources().getColor(R.color.course_main_praise_color));
		} else if (course.criticaled) {
			praiseView.setEnabled(false);
			praiseContainer.setEnabled(false);
			dispraiseCountView.setTextColor(getResources().getColor(
					R.color.course_main_dispraise_color));
		}

		if (course.teacher != null)
			videoCountView.setText(String.format(getString(R.string.course_main_video_count),
					course.teacher.video_count));

		// Maps type 3, 2 and 4 to their own icons; every other value, including 0, gets the dazhao
		// icon.
		courseTypeIcon.setImageResource(course.video_type == 3 ? R.drawable.home_video_zhenti
				: ((course.video_type == 2) ? R.drawable.home_video_liti
						: ((course.video_type == 4) ? R.drawable.home_video_videolive : R.drawable.home_video_dazhao)));
		// Only paid courses (real_diamond_price or video_price above 0) get a suffix. A paid,
		// bought course with 12 days left shows "(剩余:12天)". A paid course with expiration_time 30
		// and no positive end_expiration_time, or not bought, shows "(有效期:30天)". Everything else
		// shows an empty string.
		if ((course.real_diamond_price > 0||course.video_price>0)&&course.bought&&course.end_expiration_time>0)
			remainingDaysView.setText("(剩余:"+course.end_expiration_time+"天)");
		else if ((course.real_diamond_price > 0||course.video_price>0) && course.expiration_time>0)
			remainingDaysView.setText("(有效期:" + course.expiration_time + "天)");
		else
			remainingDaysView.setText("");
		bindTags(course.tags);
		bindPrice(course);
	}

	/**
	 * A null or empty tag list hides the whole tag area.
	 */
	private void bindTags(List<TagData> tags) {
		if (tags != null && tags.size() > 0) {
			tagContainer.setVisibility(View.VISIBLE);
			buildTagItems(tags);
			tagListView.setTags(tagItems);
		} else {
			tagContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks network and login first, then disables the tapped view so repeated taps can't queue
	 * duplicate requests. The follow containers are switched before the reply arrives. A missing
	 * teacher sends id -1.
	 */
	private void requestFollow(final boolean follow, final View view) {
		final Context context = getActivity();
		if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
			showToast(R.string.no_internet_available, ToastType.ERROR);
			return;
		}

		if (!SignInUser.getInstance().isSignIn()) {
			ActivityNavigator.openLoginHome(context);
			return;
		}
		view.setEnabled(false);
		int tid = (course.teacher == null) ? -1 : course.teacher.teacher_id;
		String url = null;
		String followUrl = String.format(ApiUrls.followUrl, tid, SignInUser.getInstance().getSessionId());
		String unfollowUrl = String.format(ApiUrls.unfollowUrl, tid, SignInUser.getInstance()
				.getSessionId());
		if (follow) {
			url = followUrl;
		} else {
			url = unfollowUrl;
		}

		if (TextUtils.isEmpty(url)) {
			view.setEnabled(true);
			return;
		}

		// Unfollowing shows the follow container again, and following shows the unfollow one. The
		// zoom plays on the icon that has just become visible.
		if (!follow) {
			followContainer.setVisibility(View.VISIBLE);
			unfollowContainer.setVisibility(View.GONE);
			Animation zoomAnim = AnimationUtils.loadAnimation(getHostActivity(),
					R.anim.action_zoom_anim);
			followIcon.startAnimation(zoomAnim);
		} else {
			followContainer.setVisibility(View.GONE);
			unfollowContainer.setVisibility(View.VISIBLE);
			Animation zoomAnim = AnimationUtils.loadAnimation(getHostActivity(),
					R.anim.action_zoom_anim);
			unfollowIcon.startAnimation(zoomAnim);
		}

		Listener<ContractBase> listener = new Listener<ContractBase>() {

			public void onResponse(ContractBase result) {
				// When the common handler takes the status, the toggle is restored and nothing below
				// runs.
				if (result != null && CommonResponseHandler.handleCommonStatus(context, result.status, result.error_info)) {
					view.setEnabled(true);
					bindFollowState(course.teacher);
					return;
				}
				// Reads the teacher from GlobalData's selected course, which is the same object as
				// course.teacher only while that selected course is still this.course.
				Teacher teacher = GlobalData.getInstance().getSelectedCourse().teacher;
				if (teacher != null) {
					if (result != null && result.isSeccuss()) {
						teacher.followed = follow;
						if (teacher.followed) {
							// Following raises both counts by one. Unfollowing lowers them and
							// clamps at zero, so a count of 0 goes to -1 and back to 0.
							teacher.display_fans_count++;
							teacher.fans_count++;
							ToastUtil.getInstance().showToast(context, "关注老师成功",
									ToastType.DONE);
						} else {
							ToastUtil.getInstance().showToast(context, "已经取消关注",
									ToastType.DONE);
							teacher.display_fans_count--;
							if (teacher.display_fans_count < 0)
								teacher.display_fans_count = 0;
							teacher.fans_count--;
							if (teacher.fans_count < 0)
								teacher.fans_count = 0;
						}
						// Puts the current user into, or takes them out of, the fan list, stores
						// the teacher as selected, then asks both teacher-list screens to refresh.
						updateFanList(teacher);
						GlobalData.getInstance().setSelectedTeacher(teacher);
						EventBus.getDefault().post(
								RefreshDataEvent.build(FollowTeacherListFragment.class
										.getSimpleName()));
						EventBus.getDefault().post(
								RefreshDataEvent.build(TeacherListFragment.class.getSimpleName()));
					} else {
						// On a non-success reply, course.teacher.followed still holds the old
						// value, so restoreFollowState puts the containers back.
						restoreFollowState();
					}
					view.setEnabled(true);
				}
			}
		};

		// Network failures re-enable the view, show the Volley error message, then restore the
		// containers with a second, generic toast.
		Response.ErrorListener errlistener = new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				view.setEnabled(true);
				ToastUtil.getInstance().showToast(context, ErrorMessages.getErrorMessage(error, context),
						ToastType.ERROR);
				restoreFollowState();
			}
		};

		GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(Request.Method.GET, url,
				ContractBase.class, null, listener, errlistener);
		RequestManager.add(request, this);
	}

	/**
	 * The coin icon is money for a positive real_diamond_price, coin for a positive video_price,
	 * free otherwise. With real 0 and video 50 the price reads "50" and is visible. With both at 0
	 * the free text is set but the view is hidden.
	 */
	private void bindPrice(Course course) {
		if (course == null)
			return;
		coinTypeIcon.setVisibility(View.VISIBLE);
		if (course.real_diamond_price > 0)
			coinTypeIcon.setImageResource(R.drawable.details_money_icon);
		else if (course.video_price > 0)
			coinTypeIcon.setImageResource(R.drawable.details_coin_icon);
		else
			coinTypeIcon.setImageResource(R.drawable.details_free_icon);
		realPriceView.setText(course.real_diamond_price > 0 ? String.valueOf(course.real_diamond_price)
				: (course.video_price <= 0 ? getResources().getString(R.string.course_main_cost_free)
						: String.valueOf(course.video_price)));
		realPriceView.setVisibility((course.real_diamond_price > 0 || course.video_price > 0) ? View.VISIBLE
				: View.GONE);
		// Bought courses replace the original price with the bought label; others get the
		// struck-through original price.
		if (course.bought) {
			shortDivider.setVisibility(View.VISIBLE);
			showBoughtState();
		} else {
			bindOriginalPrice(course);
		}
	}

	/**
	 * The follow container is shown while the user isn't following, and the unfollow one while
	 * they are. A null teacher leaves both as they were.
	 */
	private void bindFollowState(Teacher teacher) {
		if (teacher != null) {
			if (!teacher.followed) {
				followContainer.setVisibility(View.VISIBLE);
				unfollowContainer.setVisibility(View.GONE);
			} else {
				followContainer.setVisibility(View.GONE);
				unfollowContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Item ids are list positions 0 to n-1, and every item starts checked.
	 */
	private void buildTagItems(List<TagData> datas) {
		if (tagItems != null && tagItems.size() > 0)
			tagItems.clear();
		for (int i = 0; i < datas.size(); i++) {
			TagItem item = new TagItem();
			item.setId(i);
			item.setChecked(true);
			item.setTitle(datas.get(i).tag_name);
			tagItems.add(item);
		}
	}

	private String buildPraiseUrl(int vid) {
		return String
				.format(ApiUrls.videoPraiseUrl, vid, SignInUser.getInstance().getSessionId());
	}

	/**
	 * The diamond pair is checked before the coin pair. With real 80 and diamond 100, "100" is
	 * shown struck through using the plain diamond string; with real 0 the _format variant is
	 * used. A discount of zero or less, such as real 100 and diamond 100, hides the view.
	 */
	private void bindOriginalPrice(Course course) {
		// 有优惠时以删除线显示原价
		if (course.real_diamond_price >= 0 && course.diamond_price>0) {
			if (course.real_diamond_price >= course.diamond_price) {
				shortDivider.setVisibility(View.GONE);
				originalPriceView.setVisibility(View.GONE);
			} else {
				originalPriceView.setVisibility(View.VISIBLE);
				if(course.real_diamond_price>0)
					originalPriceView.setText(String.format(
						getResources().getString(R.string.course_main_cost_original_diamond),
						course.diamond_price));
				else
					originalPriceView.setText(String.format(
							getResources().getString(R.string.course_main_cost_original_diamond_format),
							course.diamond_price));
				// setFlags replaces every paint flag with only strike-through and anti-alias;
				// showBoughtState later removes the strike.
				originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			}
		} else if (course.video_price >= 0&&course.orig_price>0) {
			if (course.video_price >= course.orig_price) {
				originalPriceView.setVisibility(View.GONE);
				shortDivider.setVisibility(View.GONE);
			} else {
				originalPriceView.setVisibility(View.VISIBLE);
				if(course.video_price>0)
					originalPriceView.setText(String.format(
						getResources().getString(R.string.course_main_cost_original_coin),
						course.orig_price));
				else
					originalPriceView.setText(String.format(
							getResources().getString(R.string.course_main_cost_original_coin_format),
							course.orig_price));
				originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			}
		}else if(!(course.diamond_price>0||course.orig_price>0)){
			originalPriceView.setVisibility(View.GONE);
			shortDivider.setVisibility(View.GONE);
		}

	}

	private String buildDispraiseUrl(int vid) {
		return String.format(ApiUrls.videoCriticalUrl, vid, SignInUser.getInstance()
				.getSessionId());
	}

	/**
	 * series_videos always fill the first list. Types 2 and 3 fill the second list from
	 * refered_videos under the main-course title; every other type uses refered_sub_videos under
	 * the related-test title. Each list is cleared before it is refilled.
	 */
	private void bindRelatedCourses(Course course) {
		relatedCourseTitle.setText(getResources().getString(R.string.course_main_related_course));
		if (course.video_type == 3 || course.video_type == 2) {
			relatedTestTitle.setText(getResources().getString(R.string.course_main_main_cours));
		} else {
			relatedTestTitle.setText(getResources().getString(R.string.course_main_related_test));
		}
		if (course.series_videos != null && course.series_videos.size() > 0) {
			relatedCourseContainer.setVisibility(View.VISIBLE);
			relatedCourseList.removeAllViews();
			for (int i = 0; i < course.series_videos.size(); i++) {
				RelatedCourseView view = new RelatedCourseView(getActivity());
				view.setData(course.series_videos.get(i));
				relatedCourseList.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		} else {
			relatedCourseContainer.setVisibility(View.GONE);
		}
		if (course.video_type == 3 || course.video_type == 2) {
			if (course.refered_videos != null && course.refered_videos.size() > 0) {
				relatedTestContainer.setVisibility(View.VISIBLE);
				relatedTestList.removeAllViews();
				for (int i = 0; i < course.refered_videos.size(); i++) {
					RelatedCourseView view = new RelatedCourseView(getActivity());
					view.setData(course.refered_videos.get(i));
					relatedTestList.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			} else {
				relatedTestContainer.setVisibility(View.GONE);
			}
		} else {
			if (course.refered_sub_videos != null && course.refered_sub_videos.size() > 0) {
				relatedTestContainer.setVisibility(View.VISIBLE);
				relatedTestList.removeAllViews();
				for (int i = 0; i < course.refered_sub_videos.size(); i++) {
					RelatedCourseView view = new RelatedCourseView(getActivity());
					view.setData(course.refered_sub_videos.get(i));
					// This list adds its rows with LinearLayout's default params rather than the
					// explicit WRAP_CONTENT sizes used above.
					relatedTestList.addView(view);
				}
			} else {
				relatedTestContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reapplies follow state from the shared Teacher object each time the fragment resumes, so
	 * changes made to that object elsewhere show up.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (course != null && course.teacher != null)
			bindFollowState(course.teacher);
	}

	/**
	 * Resets the GiftRankModel singleton, then sets this video and the key
	 * "CourseInfoFragmentCourseGiftRankTag" before loading. The reset must come first, or an
	 * earlier video's vid or result could leak in.
	 */
	private void requestGiftRank(){
		if(!giftRankRequested) {
			giftRankRequested = true;
			GiftRankModel.reset();
			GiftRankModel.getInstance().setVid(course.video_id);
			GiftRankModel.getInstance().setEventKey(CourseInfoFragment.class.getSimpleName() + GIFT_RANK_TAG);
			GiftRankModel.getInstance().loadDataRefresh();
		}
	}
	/**
	 * Reuses the original-price view for the bought label. The strike is cleared twice: first by
	 * masking the paint flags, then by setFlags leaving only anti-aliasing.
	 */
	private void showBoughtState() {
		originalPriceView.setVisibility(View.VISIBLE);
		originalPriceView.setPaintFlags(originalPriceView.getPaintFlags()
				& (~Paint.STRIKE_THRU_TEXT_FLAG));
		originalPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
		originalPriceView.setText(getResources().getString(R.string.course_main_is_bought));
	}

	/**
	 * Needs course.teacher to be non-null. The toast appears only when the follow view has been
	 * created.
	 */
	private void restoreFollowState() {
		if (followContainer != null) {
			if (!course.teacher.followed) {
				followContainer.setVisibility(View.VISIBLE);
				unfollowContainer.setVisibility(View.GONE);
			} else {
				followContainer.setVisibility(View.GONE);
				unfollowContainer.setVisibility(View.VISIBLE);
			}
			ToastUtil.getInstance().showToast(getHostActivity(), "操作失败", ToastType.ERROR);
		}
	}

	/**
	 * Returns whatever CourseDetailModel holds for the current video_id; the caller handles null
	 * and checks that the id matches.
	 */
	private Course loadLatestCourse() {
		return CourseDetailModel.getInstance().getCourse(this.course.video_id);
	}

	/**
	 * A signed-in user gets the teacher detail URL with the session id; anyone else gets the plain
	 * form with just the given id.
	 */
	protected String buildUrl(String url) {
		if (SignInUser.getInstance().isSignIn())
			url = String.format(ApiUrls.teacherDetailUrl, url, SignInUser.getInstance()
					.getSessionId());
		else
			url = String.format(ApiUrls.teacherDetailPlainUrl, url);
		return url;
	}

	/**
	 * Does nothing when the view field is unset or getHostActivity returns null, so it is safe to
	 * call after the view is torn down.
	 */
	public void setPraiseCount(int count) {
		if (praiseCountView != null && getHostActivity() != null) {
			praiseCountView.setText(String.format(
					getHostActivity().getString(R.string.course_main_info_praise_format),
					CourserUtils.formatNumberShort(count)));
			praiseCountView.setTextColor(getResources().getColor(R.color.course_main_praise_color));
		}
	}

	/**
	 * Any non-null info counts as downloaded; null clears the flag.
	 */
	public void onDownloadInfo(DownloadInfo info) {
		setDownloaded(info != null);
	}

	public void setListener(OnTabActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Only Share, Download and Chat are sent from this fragment.
	 */
	public static enum ActionType {
		Download, Favorite, Like, Unlike, Share, Question, Back, Chat, Evaluate
	}

	public interface OnTabActionListener {
		void onAction(ActionType type);
	}

	/**
	 * Matches the signed-in user by user_id, or by user_id written as text equal to the profile's
	 * chat_name. Following adds the user's own profile at index 0 unless a match already exists,
	 * first copying name into an empty user_name on that shared profile. Unfollowing removes the
	 * first match only.
	 */
	public void updateFanList(Teacher teacher) {
		if (teacher != null) {
			if (teacher.fans == null) {
				teacher.fans = new ArrayList<UserProfile>();
			}
			if (teacher.followed) { // 加入我的头像到粉丝列表
				boolean exist = false;
				for (UserProfile profile : teacher.fans) {
					if (profile.user_id == SignInUser.getInstance().getUserId()
							|| (String.valueOf(profile.user_id).equals(
									SignInUser.getInstance().getUserProfile().chat_name)))
					{
						exist = true;
						break;
					}
				}
				if (!exist) {
					if (android.text.TextUtils.isEmpty(SignInUser.getInstance().getUserProfile().user_name)) {
						SignInUser.getInstance().getUserProfile().user_name = SignInUser
								.getInstance().getUserProfile().name;
					}
					teacher.fans.add(0, SignInUser.getInstance().getUserProfile());
				}
			} else { // 将我的头像移除
				UserProfile profile = null;
				for (UserProfile u : teacher.fans) {
					if (u.user_id == SignInUser.getInstance().getUserId()
							|| (String.valueOf(u.user_id).equals(
									SignInUser.getInstance().getUserProfile().chat_name))) {
						profile = u;
						break;
					}
				}
				if (profile != null) {
					teacher.fans.remove(profile);
				}
			}
		}
	}

	/**
	 * A false value restores the normal selector, not the disabled icon that bindCourse shows when
	 * there are no videoDownloads.
	 */
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
		if (downloadItem != null) {
			downloadItem
					.setActionItemIcon(downloaded ? R.drawable.toolbar_download_btn_finish
							: R.drawable.tab_download_btn_selector);
		}
	}

	public void setDispraiseCount(int count) {
		if (dispraiseCountView != null && getHostActivity() != null) {
			dispraiseCountView
					.setText(String.format(getHostActivity().getString(
							R.string.course_main_info_dispraise_format),
							CourserUtils.formatNumberShort(count)));
			dispraiseCountView.setTextColor(getResources().getColor(
					R.color.course_main_dispraise_color));
		}
	}

	/**
	 * The button appears only when there is a download_url. If the file already exists at the
	 * computed path, the button shows 100% and browse state; otherwise it shows the text the click
	 * handler treats as "start download".
	 */
	public void refreshDownloadButton(){
		if(null!=course&&!TextUtils.isEmpty(course.download_url)){
			handoutButton.setVisibility(View.VISIBLE);
			String dirPath= Environment.getExternalStorageDirectory().getPath()+VIDEO_DIR+SignInUser.getInstance().getUserId()+"_"+course.video_id+"/";
			String url=course.download_url;
			String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
			if(new File(dirPath+fileName).exists()){
				 handoutButton.setProgress(100);
				 handoutButton.setBrowseState();
			}else
				handoutButton.setText("免费下载讲义");
		}else
			handoutButton.setVisibility(View.GONE);
	}
	
	
	/**
	 * The teacher name and the avatar share one case and open the teacher's home with a slide
	 * transition.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.courseinfofragment_course_share:
			if (listener != null)
				listener.onAction(ActionType.Share);
			break;
		case R.id.courseinfofragment_course_download:
			if (listener != null)
				listener.onAction(ActionType.Download);
			break;
		case R.id.courseinfofragment_course_teacher_name_container:
		case R.id.courseinfofragment_teacher_avatar:
			if (course != null && course.teacher != null) {
				ActivityNavigator.openTeacherHome(getHostActivity(), course.teacher);
				getHostActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
			break;
		case R.id.courseinfofragment_course_enter_chatroom:
			// The chat room info is stored in GlobalData before the listener is told, so the chat
			// screen finds the subject name ready.
			if(null!=course&&!TextUtils.isEmpty(course.video_subject_name)){
				ChatRoomInfo chatRoomInfo=new ChatRoomInfo();
				chatRoomInfo.subject_name=course.video_subject_name;
				GlobalData.getInstance().setChatRoomInfo(chatRoomInfo);
			}
			if (listener != null)
				listener.onAction(ActionType.Chat);
			break;
		case R.id.courseinfofragment_teacher_fans_follow:
			// Teacher accounts may not follow or unfollow; they get an attention toast and no
			// request is sent.
			if(SignInUser.getInstance().isTeacher()){
				showToast(R.string.teacher_can_not_excute_operation,ToastType.ATTENTION);
				break;
			}
			CourserApplication.getAppDelegate().onEvent("FollowTeacher");
			requestFollow(true, v);
			break;
		case R.id.courseinfofragment_teacher_fans_unfollow:
			if(SignInUser.getInstance().isTeacher()){
				showToast(R.string.teacher_can_not_excute_operation,ToastType.ATTENTION);
				break;
			}
			CourserApplication.getAppDelegate().onEvent("AbandonFollowTeacher");
			requestFollow(false, v);
			break;
		case R.id.courseinfofragment_course_praise_container:
			// The whole container forwards its tap to the FavoriteView, so tapping the count works
			// like tapping the icon.
			praiseView.handleFavoriteClick();
			break;
		case R.id.courseinfofragment_course_dispraise_container:
			dispraiseView.handleFavoriteClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Matches when product_id as text equals the payment's product name. Only the price display
	 * changes here.
	 */
	public void onEvent(PayInfo payInfo){
		if(null!=payInfo&&String.valueOf(course.product_id).equals(payInfo.getProductName())){
			if(originalPriceView!=null)
				this.showBoughtState();
		}
	}
	
	/**
	 * A delete for this video clears the downloaded flag and resets the download icon.
	 */
	public void onEvent(DeleteCourserEvent event){
		if(null!=event&&event.vid==course.video_id){
			setDownloaded(false);
		}
	}
	
	/**
	 * Shows the bought state, divider included, when the price area is told to drop for this
	 * video.
	 */
	public void onEvent(DeletePriceContainerEvent event){
		if(null!=event&&event.videoId==course.video_id){
			if(originalPriceView!=null){
				shortDivider.setVisibility(View.VISIBLE);
				this.showBoughtState();
			}
				
		}
	}
	
	/**
	 * The event key is the video_id as text. The whole course is rebound, so related lists and
	 * tags are rebuilt, not just the count.
	 */
	public void onEvent(VideoWatchCountChangedEvent event){
		if(event!=null&&course!=null&&String.valueOf(course.video_id).equals(event.getEventKey())){
			course.watcher_count=event.watchCount;
			bindCourse(course);
		}
	}

	/**
	 * Handles two kinds of keys: the video_id as text for the course detail load, and keys ending
	 * in GIFT_RANK_TAG for the gift ranking.
	 */
	public void onEvent(LoadDataCompletedEvent event) {
		if (event != null && course != null) {
			if (String.valueOf(course.video_id).equals(event.getEventKey())) {
				Course result = loadLatestCourse();
				// Skips a result whose video_id differs, so a stale or mismatched model entry
				// never replaces the shown course.
				if (result != null&&course.video_id==result.video_id) {
					course = result;
					refreshDownloadButton();
					bindFollowState(course.teacher);
					// GlobalData's selected course and chat room id are updated before rebinding,
					// so the follow listener's GlobalData lookup sees this new teacher.
					GlobalData.getInstance().setSelectedCourse(result);
					GlobalData.getInstance().setChatRoomId(course.chat_room_id);
					bindCourse(course);
					if(course.video_type==4){
						requestGiftRank();
					}else{
						contributionContainer.setVisibility(View.GONE);
					}
				}
			}
			if(event.getEventKey().endsWith(GIFT_RANK_TAG)) {
				// The adapter gets data only when the ranking has at least one user. The height
				// fix and visibility change are posted to the main handler, so they run after this
				// handler returns.
				if(GiftRankModel.getInstance().getResult() != null && GiftRankModel.getInstance().getResult().getCurrentSize() > 0) {
					contributionAdapter.setData(GiftRankModel.getInstance().getResult().getUsers());
					CourserApplication.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							CourserUtils.fixListViewHeight(contributionList);
							contributionContainer.setVisibility(View.VISIBLE);
						}
					});
				} else {
					CourserApplication.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							contributionContainer.setVisibility(View.GONE);
						}
					});
				}
			}
		}
	}
}
