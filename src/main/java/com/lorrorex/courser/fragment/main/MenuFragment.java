/*
 * Builds the side navigation menu and routes every tap through one click listener. That listener
 * either sends a signed-out user to login, remembering the tapped view in pendingViewId, or
 * highlights the tapped item and reports a MenuPage to the registered OnMenuPageChangeListener.
 * EventBus events drive the rest: sign-in replays the remembered tap, sign-in, register and
 * profile events redraw the avatar and store the profile, and sign-out resets the header. While
 * ApiConfig.sandboxFlag is set and a user is signed in, a CountDownTimer refreshes
 * MyMessagesModel, and its completion event decides whether the MyLorrorex item shows its
 * new-message tip.
 */
package com.lorrorex.courser.fragment.main;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.NavigateEvent;
import com.lorrorex.courser.bean.RegisterSuccessEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.bean.SignOutEvent;
import com.lorrorex.courser.bean.UserProfileEvent;
import com.lorrorex.courser.db.DownloadManager;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.guide.UserPrefs;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.MyMessagesModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.menu.MenuItemView;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import org.apache.http.util.TextUtils;

public class MenuFragment extends BaseFragment {

	private TextView signInButton;
	private CircularImage avatarImage;
	/**
	 * At most one timer is held here, because startRefreshTimer cancels any earlier one before it
	 * creates a new one.
	 */
	private CountDownTimer refreshTimer;

	/**
	 * MyLorrorex is reached both from the avatar and from its own item, while Setting is reached
	 * in this class only through a NavigateEvent.
	 */
	public enum MenuPage {
		AllCourse, AllTeacher, MyCourse,DownloadCourse, MyMessage, MyLorrorex,MyTask, Setting, Share, Login, ResetInfo, MyCoin, MakeCoin, Search
	}

	/**
	 * switchFragment is true only when the reported page differs from the page this fragment last
	 * reported.
	 */
	public interface OnMenuPageChangeListener {
		void onPageChanged(MenuPage page, boolean switchFragment);
	}

	private FrameLayout closeItem;
	private FrameLayout avatarMenuLayout;
	private FrameLayout avatarContainer;
	private MenuItemView allCourseItem;
	private MenuItemView allTeacherItem;
	private MenuItemView myCourseItem;
	private MenuItemView downloadCourseItem;
	private MenuItemView myMessageItem;
	private MenuItemView myTaskItem;
	private MenuItemView myLorrorexItem;

	private OnMenuPageChangeListener navigationListener;

	/**
	 * Starts at AllCourse to match allCourseItem, which onCreateView marks as selected.
	 */
	private MenuPage currentPage = MenuPage.AllCourse;

	/**
	 * Holds the id of a view tapped while signed out, and 0 means nothing is pending;
	 * onEvent(SignInEvent) replays it once the user signs in.
	 */
	private int pendingViewId = 0;
	private View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cleared on every tap so that only the latest guarded tap is replayed after sign-in.
			pendingViewId = 0;
			// Only AllCourse, AllTeacher and the close item work without sign-in; any other id,
			// including the sign-in button and the avatar container, opens the login screen
			// instead.
			if (!SignInUser.getInstance().isSignIn() && v.getId() != R.id.menufragment_menu_all_course && v.getId() != R.id.menufragment_menu_all_teacher && v.getId() != R.id.menufragment_menu_close_item) {
				ActivityNavigator.openLoginHome(getHostActivity());
				pendingViewId = v.getId();
				if (getHostActivity() instanceof MainActivity){
					((MainActivity) getHostActivity()).onRefreshCompleted();
				}
				return;
			}

			// Without a listener a tap does nothing past the sign-in check, not even a change of
			// highlight.
			if (navigationListener != null) {
				int id = v.getId();

				// The close item leaves the current highlight as it is.
				if (id != R.id.menufragment_menu_close_item) {
					clearMenuSelection();
					if (v instanceof MenuItemView) {
						((MenuItemView) v).setSelected(true);
					}
				}
				// The sign-in button has no case, because it is hidden while signed in; while
				// signed out its tap only reaches the login branch above.
				switch (id) {

				// The avatar selects MyLorrorex by highlighting its frame, since it is not a
				// MenuItemView.
				case R.id.menufragment_menu_avator_container:
				case R.id.menufragment_menu_avator:
					avatarMenuLayout.setBackgroundResource(R.drawable.menu_item_selected);
					switchPage(MenuPage.MyLorrorex, false);
					// Saves the current message result as the baseline, so that the Refresh
					// handler in onEvent(LoadDataCompletedEvent) shows the tip only for messages
					// newer than this.
					GlobalData.getInstance().setMyMessagesDataPre(
							MyMessagesModel.getInstance().getResult());
					myLorrorexItem.hideNewTip();
					break;
				case R.id.menufragment_menu_all_course:
					showPage(MenuPage.AllCourse);
					break;
				case R.id.menufragment_menu_all_teacher:
					showPage(MenuPage.AllTeacher);
					break;
				case R.id.menufragment_menu_my_course:
					showPage(MenuPage.MyCourse);
					break;
				case R.id.menufragment_menu_downloaded_course:
					showPage(MenuPage.DownloadCourse);
					break;

				case R.id.menufragment_menu_my_message:
					showPage(MenuPage.MyMessage);
					break;
				case R.id.menufragment_menu_my_lorrorex:
					GlobalData.getInstance().setMyMessagesDataPre(
							MyMessagesModel.getInstance().getResult());
					myLorrorexItem.hideNewTip();
					showPage(MenuPage.MyLorrorex);
					break;
				case R.id.menufragment_menu_my_task:
					showPage(MenuPage.MyTask);
					break;
				case R.id.menufragment_menu_close_item:	
					MainActivity.instance.onRefreshCompleted();
					break;
				}
			}
		}
	};

	private void showPage(MenuPage menuPage) {
		switchPage(menuPage, true);
	}

	/**
	 * Passes whether the page really changes, then records it. For example, tapping AllCourse
	 * while on AllCourse reports false. currentPage is left unchanged when no listener is set.
	 */
	private void switchPage(MenuPage menuPage, boolean showHead) {
		if (navigationListener != null) {
			navigationListener.onPageChanged(menuPage, currentPage != menuPage);
			currentPage = menuPage;
		}
	}

	/**
	 * Redraws the header for the signed-in state and stores the profile. A null profile only
	 * resets the avatar to the default picture.
	 */
	private void updateUserProfile(UserProfile userProfile) {
		updateSignInState();
		if (userProfile == null){
			avatarImage.setImageResource(CourserUtils.getDefaultAvatarRes(0));
			return;
			
		}
		// A profile from the server may lack a session id, so the one already held by SignInUser
		// is kept.
		if (TextUtils.isEmpty(userProfile.session_id)) {
			userProfile.session_id = SignInUser.getInstance().getSessionId();
		}
		if (!TextUtils.isEmpty(userProfile.user_id)) {
			UserPrefs.getInstance(getHostActivity()).setUserId(
					userProfile.user_id);
		}
		UserPrefs.getInstance(getHostActivity()).saveUserProfile(userProfile);
		// Reads the profile back from UserPrefs so that SignInUser holds the stored copy rather
		// than the network object.
		userProfile = UserPrefs.getInstance(getHostActivity())
				.getUserProfile();
		SignInUser.getInstance().setUserProfile(userProfile);
		ImageLoaderHelper.getInstance().displayImage(
				avatarImage,
				userProfile.user_icon != null ? userProfile.user_icon.url
						: null, CourserUtils.getNoAvatarRes(),
				CourserUtils.getDefaultAvatarRes(userProfile.sex));
		DownloadManager.load();
	}
	
	/**
	 * Cancelling first means repeated sign-in or register events never leave two timers polling at
	 * once.
	 */
	private void startRefreshTimer(){
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		
		if(ApiConfig.sandboxFlag){
			// Runs for Integer.MAX_VALUE ms, about 24.8 days, ticking every 360000 ms, which is 6
			// minutes.
			refreshTimer = new CountDownTimer(Integer.MAX_VALUE, 360000) {
				
				@Override
				public void onTick(long arg0) {
					// Each tick checks sign-in again, so a tick that arrives after sign-out sends
					// no request.
					if (SignInUser.getInstance().isSignIn()) {
						MyMessagesModel.getInstance().setEventKey(MyMessagesModel.MY_MESSAGE_EVENT_KEY);
						MyMessagesModel.getInstance().loadDataRefresh();				
					}
				}
				
				@Override
				public void onFinish() {
					
				}
				
			};
			refreshTimer.start();
		}
	}
	
	private void stopRefreshTimer(){
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}		
	}

	private void updateSignInState() {
		if (SignInUser.getInstance().isSignIn()) {
			signInButton.setVisibility(View.GONE);
			avatarImage.setVisibility(View.VISIBLE);
			avatarContainer.setBackgroundResource(R.drawable.circle_shape_white);
		} else {
			signInButton.setVisibility(View.VISIBLE);
			avatarImage.setVisibility(View.GONE);

			// Resets the avatar so that no earlier user's picture remains when the image is shown
			// again.
			avatarImage.setImageResource(CourserUtils.getDefaultAvatarRes(0));
			avatarContainer.setBackgroundResource(R.drawable.circle_shape_gray);
			// Hides the tip as well, so a signed-out menu shows no new-message marker.
			myLorrorexItem.hideNewTip();
		}
	}

	/**
	 * Sends a GET for the profile only when a session id exists; with no session nothing is
	 * requested.
	 */
	private void requestUserProfile() {

		if (!TextUtils.isEmpty(SignInUser.getInstance().getSessionId())) {
			Response.Listener<UserProfile> listener = new Response.Listener<UserProfile>() {
				@Override
				public void onResponse(UserProfile response) {
					onProfileLoaded(response);
				}

				private void onProfileLoaded(UserProfile userProfile) {
					// If handleCommonStatus returns true the status is treated as handled and
					// nothing more happens; a successful profile is applied; anything else,
					// including null, goes to onProfileRequestFailed.
					if (userProfile != null
							&& CommonResponseHandler
									.handleCommonStatus(
											allCourseItem.getContext(),
											userProfile.status,
											userProfile.error_info)) {

					} else if (userProfile != null && userProfile.isSeccuss()) {
						updateUserProfile(userProfile);
						// This fragment is registered itself, so the event also reaches
						// onEvent(SignInEvent) below, which applies the profile again from
						// SignInUser and restarts the timer.
						EventBus.getDefault().post(new SignInEvent());
					} else {
						onProfileRequestFailed();
					}
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					showToast(
							ErrorMessages.getNoNetworkMessage(error,
									getHostActivity()), ToastUtil.ToastType.ERROR);
				}
			};

			String url = String.format(ApiUrls.profileUrl, SignInUser
					.getInstance().getSessionId());
			Request<UserProfile> request = new GsonRequest<UserProfile>(
					Request.Method.GET, url, UserProfile.class, null, listener,
					errorListener);
			RequestManager.add(request, this);

		}
	}

	private void onProfileRequestFailed() {
	}

	private void clearMenuSelection() {
		avatarMenuLayout
				.setBackgroundResource(R.drawable.menu_item_normal);
		allCourseItem.setSelected(false);
		allTeacherItem.setSelected(false);
		myCourseItem.setSelected(false);
		downloadCourseItem.setSelected(false);
		myMessageItem.setSelected(false);
		myLorrorexItem.setSelected(false);
		myTaskItem.setSelected(false);
	}

	public void setNavigationListener(
			OnMenuPageChangeListener navigationListener) {
		this.navigationListener = navigationListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		// Inflated with a null parent, so the root's own layout parameters are not applied against
		// a container here.
		View view = inflater.inflate(R.layout.fragment_main_menufragment, null);
		signInButton = (TextView) view
				.findViewById(R.id.menufragment_sign_in_btn);
		avatarMenuLayout = (FrameLayout) view.findViewById(R.id.menufragment_menu_avator_menu);
		allCourseItem = (MenuItemView) view
				.findViewById(R.id.menufragment_menu_all_course);
		allCourseItem.setSelected(true);
		allTeacherItem = (MenuItemView) view
				.findViewById(R.id.menufragment_menu_all_teacher);
		myCourseItem = (MenuItemView) view
				.findViewById(R.id.menufragment_menu_my_course);
		downloadCourseItem = (MenuItemView) view
				.findViewById(R.id.menufragment_menu_downloaded_course);
		myMessageItem = (MenuItemView) view
				.findViewById(R.id.menufragment_menu_my_message);
		myMessageItem.setVisibility(View.GONE);
		myLorrorexItem = (MenuItemView) view
				.findViewById(R.id.menufragment_menu_my_lorrorex);
		myTaskItem = (MenuItemView) view
				.findViewById(R.id.menufragment_menu_my_task);
		avatarContainer = (FrameLayout) view
				.findViewById(R.id.menufragment_menu_avator_container);
		avatarImage = (CircularImage) view
				.findViewById(R.id.menufragment_menu_avator);
		// Taps are caught by avatarContainer, which carries the click listener; the image itself
		// gets none.
		avatarImage.setEnableTouch(false);
		closeItem = (FrameLayout) view
				.findViewById(R.id.menufragment_menu_close_item);

		signInButton.setOnClickListener(menuClickListener);
		allCourseItem.setOnClickListener(menuClickListener);
		allTeacherItem.setOnClickListener(menuClickListener);
		myCourseItem.setOnClickListener(menuClickListener);
		downloadCourseItem.setOnClickListener(menuClickListener);
		myMessageItem.setOnClickListener(menuClickListener);
		myLorrorexItem.setOnClickListener(menuClickListener);
		myTaskItem.setOnClickListener(menuClickListener);
		avatarContainer.setOnClickListener(menuClickListener);
		closeItem.setOnClickListener(menuClickListener);
		
		// The cached profile shows the avatar at once, before the network reply, and the timer
		// starts only if such a profile exists.
		UserProfile userProfile = SignInUser.getInstance().getUserProfile();
		if (userProfile != null) {
			ImageLoaderHelper.getInstance().displayImage(
					avatarImage,
					userProfile.user_icon != null ? userProfile.user_icon.url
							: null, CourserUtils.getNoAvatarRes(),
					CourserUtils.getDefaultAvatarRes(userProfile.sex));
			startRefreshTimer();
		}
		updateSignInState();
		// Runs after updateSignInState so the header is already correct while the request is in
		// flight.
		requestUserProfile();
		return view;
	}

	@Override
	public void onDestroyView() {
		// Mirrors onCreateView: the timer is stopped and the EventBus registration made there is
		// undone, so events stop reaching detached views.
		stopRefreshTimer();
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	public void onEvent(NavigateEvent event) {
		if (event != null) {
			if(event.type != null){
				switch (event.type) {
				case Task:
					// Goes through the click listener so the sign-in check and highlighting apply
					// as if the item were tapped; Setting bypasses both.
					menuClickListener.onClick(myTaskItem);
					break;

				case AllCourse:
					menuClickListener.onClick(allCourseItem);
					break;

				case Setting:
					showPage(MenuPage.Setting);
					break;

				default:
					break;
				}
			}
		}
	}
	
	public void onEvent(RegisterSuccessEvent event){
		updateUserProfile(SignInUser.getInstance().getUserProfile());
		startRefreshTimer();
	}

	/**
	 * Example: a signed-out user taps My Course, so pendingViewId holds that id and login opens;
	 * on this event MyCourse is shown, its item is highlighted, and the id is reset to 0.
	 */
	public void onEvent(SignInEvent event) {
		updateUserProfile(SignInUser.getInstance().getUserProfile());
		startRefreshTimer();
		if (pendingViewId != 0) {
			clearMenuSelection();
			switch (pendingViewId) {
			 // The sign-in button, the avatar container and the avatar all lead to MyLorrorex.
			 case R.id.menufragment_sign_in_btn: 
			 case R.id.menufragment_menu_avator_container:
			 case R.id.menufragment_menu_avator: avatarMenuLayout
			 .setBackgroundResource(R.drawable.menu_item_selected);
			 switchPage(MenuPage.MyLorrorex, false); break;
			// The highlight is set explicitly because clearMenuSelection above has just cleared
			// every item.
			case R.id.menufragment_menu_my_course:
				showPage(MenuPage.MyCourse);
				myCourseItem.setSelected(true);
				break;
			case R.id.menufragment_menu_downloaded_course:
				showPage(MenuPage.DownloadCourse);
				downloadCourseItem.setSelected(true);
				break;
			case R.id.menufragment_menu_my_lorrorex:
				showPage(MenuPage.MyLorrorex);
				myLorrorexItem.setSelected(true);
				break;
			case R.id.menufragment_menu_my_task:
				showPage(MenuPage.MyTask);
				myTaskItem.setSelected(true);
				break;
			}
			pendingViewId = 0;
		}
	}

	public void onEvent(SignOutEvent event) {
		 // The timer stops first, then the header switches to the signed-out look.
		 stopRefreshTimer();
		updateSignInState();
	}
	
	public void onEvent(UserProfileEvent event) {
		updateUserProfile(SignInUser.getInstance().getUserProfile());
	}
	
	public void onEvent(LoadDataCompletedEvent event){
		// Only results stored under MY_MESSAGE_EVENT_KEY, the key the timer sets before each
		// refresh, concern this menu.
		if (event == null
				|| !MyMessagesModel.MY_MESSAGE_EVENT_KEY.equals(event.getEventKey())){
			return;
		}
		
		if (MyMessagesModel.getInstance().getResult() != null) {
			CommonResponseHandler.handleCommonStatus(
					getHostActivity(),
					MyMessagesModel.getInstance().getResult().getStatus(),
					MyMessagesModel.getInstance().getResult().getErrorInfo()
					);
		}
		
		// On Refresh, the tip shows only for a non-empty result that is newer than the baseline
		// saved when MyLorrorex was last opened. Any other refresh result hides it.
		switch (event.getType()) {
		
		case Refresh:
			//通知我的乐学
			if (MyMessagesModel.getInstance().getResult() != null && MyMessagesModel.getInstance().getResult().getSize() > 0 && 
					MyMessagesModel.getInstance().getResult().hasNewMessage(GlobalData.getInstance().getMyMessagesDataPre())){
				myLorrorexItem.showNewTip();
			}else {
				myLorrorexItem.hideNewTip();
			}				
			break;

		default:
			break;
		}
	}

}
