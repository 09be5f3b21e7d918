/*
 * Shows a teacher's profile page: a banner with counters, a tab bar that switches among three
 * fragment-backed pages (detail, album, fans), a follow/unfollow footer, a chat-room entry and a
 * slide-up gift panel. The teacher comes from GlobalData's selected teacher when the activity
 * starts. TeacherMainModel then loads fresh data and reports back through the EventBus onEvent
 * handlers, which rebind the views and make sure the server page layout is applied once to rebuild
 * the tabs. A scroll view with a sticky header fades a mask over the banner, swaps the top and
 * pinned title bars, and remembers a scroll offset for each tab. onCreate fills the tab list and
 * the forward map before initViews, because initViews builds the tab bar from them.
 */
package com.lorrorex.courser.activity.teacher;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.bean.LoadGiftFailedEvent;
import com.lorrorex.courser.bean.LoadTeacherDetailPageLayoutEvent;
import com.lorrorex.courser.bean.LoadTeacherMainDataCompletedEvent;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.bean.RefreshGiftEvent;
import com.lorrorex.courser.bean.SendGiftFailedEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.bean.TeacherDetailViewMeasureCompletedEvent;
import com.lorrorex.courser.bean.VideoWatchCountChangedEvent;
import com.lorrorex.courser.fragment.gift.SendGiftFragment;
import com.lorrorex.courser.fragment.teacher.StickyScrollViewBaseFragment;
import com.lorrorex.courser.fragment.teacher.TeacherFansListFragment;
import com.lorrorex.courser.fragment.teacher.TeacherListFragment;
import com.lorrorex.courser.fragment.teacher.TeacherPhotoAlbumFragment;
import com.lorrorex.courser.fragment.teacher.TeacherSummaryInfoFragment;
import com.lorrorex.courser.fragment.user.FollowTeacherListFragment;
import com.lorrorex.courser.model.ChatRoomModel;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.TeacherMainModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.contact.ChatRoomInfo;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.model.contact.TeacherDetailPageLayoutData;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.PageTitleBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.shared.error.DefaultErrorView;
import com.lorrorex.courser.view.teacher.TeacherBannerView;
import com.lorrorex.courser.view.teacher.TeacherCountView;
import com.lorrorex.courser.view.widget.CustomScrollView;
import com.lorrorex.courser.view.widget.DynamicHeightImageView;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.courser.view.widget.stikkyheader.StickyHeaderBuilder;
import com.lorrorex.courser.view.widget.stikkyheader.StickyHeaderView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherMainActivity extends BaseActivity {

    /**
     * These ids are what tabTypes and forwardToTab store; switchTab, setupTabsFromIds and the tab
     * listener switch on them, and TAB_COUNT equals the number of tab pages.
     */
    protected static final int TAB_DETAIL = 0;
    protected static final int TAB_ALBUM = 1;
    protected static final int TAB_FANS = 2;
    protected static final int TAB_COUNT = 3;

    /**
     * Each container holds one tab's fragment; switchTab shows one of them and hides the other
     * two, and setPageMinHeight gives all three the same minimum height.
     */
    private View summaryPageContainer = null;
    private View photoAlbumPageContainer = null;
    private View fansListPageContainer = null;

    private TeacherSummaryInfoFragment summaryFragment = null;
    private TeacherPhotoAlbumFragment photoAlbumFragment = null;
    private TeacherFansListFragment fansListFragment = null;
    /**
     * Ordered tab ids that match the title bar: position i in pageTitleBar is tabTypes.get(i).
     * onCreate fills it with all three tabs, setupTabs may replace it with a shorter list from the
     * server layout, and setupTabsFromIds replaces it with a fixed-size Arrays.asList view.
     */
    private List<Integer> tabTypes = new ArrayList<Integer>();
    private int currentTabType;
    /**
     * Maps a layout entry's forward string to a tab id; onCreate fills it and setupTabs reads it,
     * dropping any entry whose forward string has no mapping.
     */
    public Map<String, Integer> forwardToTab = new HashMap<String, Integer>();

    // Refs
    private View contentView;
    private DynamicHeightImageView coverImage;
    private View headerContainer;
    private View footContainer;
    private View headerBackContainer;
    private TextView titleText;
    private TeacherBannerView bannerView;
    private TeacherCountView countView;
    private PageTitleBar pageTitleBar;
    private View backButton;
    private View giftButton;

    // for sending gift
    private View sendGiftContainer;
    private SendGiftFragment sendGiftFragment;

    private View chatRoomEnterView;
    /**
     * Read from the intent extra of the same name, 0 when the extra is absent, and put into a
     * Bundle in initViews.
     */
    private int jumpFromTeacherList;

    /**
     * Fragment of the visible tab; only switchTab sets it, and it gets onShown when a downward
     * scroll reaches the end of the content.
     */
    private StickyScrollViewBaseFragment currentFragment;

    private Dialog loadingDialog;
    /**
     * Makes applyDetailPageLayout rebuild the tabs from the server layout at most once per
     * activity instance, even though ensurePageLayoutLoaded runs on every data load.
     */
    private boolean layoutLoaded = false;
    /**
     * Comes from the skipFromPush intent extra; while it is set, back opens
     * ActivityNavigator.openEntryVolunteer instead of closing, and the flag is cleared so the next
     * back behaves normally.
     */
    private Boolean skipFromPush = false;

    /**
     * showErrorView sets this on the scroll view so it consumes every touch and the page cannot
     * scroll; the data-completed handler removes it by setting a null listener.
     */
    View.OnTouchListener blockTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /************** Sticky Header ************/

    private CustomScrollView scrollView;
    private StickyHeaderView stickyHeader;
    private View titleBarTop;
    private View titleBarPinned;
    /**
     * Offset seen by the previous per-tab scroll callback, used to detect downward movement;
     * switchTab resets it to 0 or to the restored offset.
     */
    private int lastScrollY;
    /**
     * Measured height of the whole sticky header area; it stays 0 until the first global layout,
     * and the mask listener does nothing while it is 0 or less.
     */
    private int stickyHeaderHeight = 0;
    /**
     * Height of the header once pinned: the shared head bar plus the page title bar, read from
     * dimension resources in initScrollViews.
     */
    private int headerTotalHeight;
    private View bannerAlphaMask;
    /**
     * Last offset handled by the mask listener, so repeated callbacks at the same offset are
     * skipped.
     */
    private int lastMaskScrollY;

    /**
     * Scroll offset for each tab, keyed by tabKey (the tab id as a string); every tab starts at 0
     * after the first layout.
     */
    private Map<String, Integer> tabScrollPositions;
    /**
     * Set by the mask listener once the header has shrunk to its pinned height; switchTab restores
     * a saved offset only while this is true.
     */
    private boolean isHeaderPinned = false;
    private View stickyHeaderContainer;
    /**
     * setDetailContentHeight keeps this in step with the copy stored in GlobalData.
     */
    private int detailContentHeight;

    /**
     * Taps on the tab that is already current are ignored; otherwise the page switches and an
     * analytics event named after the new tab is logged. index is a title bar position, turned
     * into a tab id through tabTypes.
     */
    private PageTitleBar.OnTitleClickListener tabSelectListener = new PageTitleBar.OnTitleClickListener() {
        @Override
        public void onTitleSelected(int index) {
            if (currentTabType != tabTypes.get(index)) {
                currentTabType = tabTypes.get(index);
                switchTab(currentTabType);
                switch (currentTabType) {
                    case TAB_DETAIL:
                        CourserApplication.getAppDelegate().onEvent("TeacherFile");
                        break;

                    case TAB_ALBUM:
                        CourserApplication.getAppDelegate().onEvent("PictureAlbumone");
                        break;

                    case TAB_FANS:
                        CourserApplication.getAppDelegate().onEvent("FansList");
                        break;

                    default:
                        break;
                }
            }
        }
    };

    private Teacher teacher;
    /**
     * Loading dialog shown during chat login; the response listeners and onDestroy dismiss it if
     * it is still showing.
     */
    private Dialog progressDialog = null;
    private int teacherId;

    /**
     * Reads the teacher cached by TeacherMainModel for the given id; getTeacherFromModel does the
     * same with the stored teacherId.
     */
    private Teacher findTeacher(int teacherId) {
        return TeacherMainModel.getInstance().getTeacher(teacherId);
    }

    /**
     * Posts a chat login with the signed-in chat name, the room id and the session id, and shows a
     * loading dialog until the reply. The dialog closes on an outside touch but not on back. A
     * successful reply opens the room given by teacher.chat_room_id; the banned and not-open
     * statuses show their own messages, and any other failure, a null reply or a network error
     * shows the no-internet message.
     */
    private void enterChatRoom(final ChatRoomInfo chatRoomInfo) {
        progressDialog = DialogManager.getInstance(TeacherMainActivity.this).showLoading(true, "登入中...");
        if (progressDialog != null) {
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setCancelable(false);
        }
        Response.Listener<ChatRoomModel> responseListener = new Response.Listener<ChatRoomModel>() {
            @Override
            public void onResponse(final ChatRoomModel response) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // When handleCommonStatus returns true, only the shared loading indicator is
                // dismissed and none of the branches below run.
                if (response != null && CommonResponseHandler.handleCommonStatus(TeacherMainActivity.this, response.status, response.error_info)) {
                    DialogManager.getInstance(TeacherMainActivity.this).dismissLoading();
                } else if (response != null) {
                    if (response.isSeccuss()) {
                        ActivityNavigator.openChatRoom(TeacherMainActivity.this, teacher.chat_room_id);
                    } else {
                        if (response.status == ContractBase.STATUS_CHATROOM_BANNED) {
                            showMessage("本聊课室不对你开放");
                        } else if (response.status == ContractBase.STATUS_CHATROOM_NOT_OPEN) {
                            // For a room that is not open, the server's error text is shown when
                            // present, and the fixed message otherwise.
                            showMessage(TextUtils.isEmpty(response.getErrorInfo()) ? "美好时光总是短暂的，明天准时来参加哦" : response.getErrorInfo());
                        } else {
                            showNoInternet();
                        }
                    }
                } else {
                    showNoInternet();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                showNoInternet();
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", SignInUser.getInstance().getChatName());
        params.put("rid", String.valueOf(chatRoomInfo.room_id));
        params.put("sid", SignInUser.getInstance().getSessionId());
        GsonRequest<ChatRoomModel> request = new GsonRequest<ChatRoomModel>(Request.Method.POST, ApiUrls.chatPasswordUrl, ChatRoomModel.class, params, responseListener, errorListener);
        RequestManager.add(request, this);
    }

    /**
     * Dismisses the shared loading indicator before showing an alert with an empty second text and
     * no listener.
     */
    private void showMessage(String msg) {
        DialogManager.getInstance(this).dismissLoading();
        DialogUtils.showCustomAlertWithNullCheck(TeacherMainActivity.this, msg, "", null);
    }

    private ImageView followImage;
    private ImageView unfollowImage;
    private LinearLayout followLayout;
    private LinearLayout unfollowLayout;

    /**
     * Sends a follow or unfollow GET for the current teacher. With no network it only shows a
     * toast, and a signed-out user is sent to login. Otherwise the button is disabled and the
     * footer flips before any reply arrives. Every failure path re-enables the button and calls
     * showFollowError, which restores the footer from teacher.followed.
     */
    private void toggleFollow(final boolean follow, final View view) {
        if (!NetworkUtil.isNetworkConnected(CourserApplication.getAppContext())) {
            showToast2(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
        } else if (!SignInUser.getInstance().isSignIn()) {
            ActivityNavigator.openLoginHome(this);
        } else {
            view.setEnabled(false);
            String url = String.format(ApiUrls.followUrl, teacher.teacher_id, SignInUser.getInstance().getSessionId());
            String cancelUrl = String.format(ApiUrls.unfollowUrl, teacher.teacher_id, SignInUser.getInstance().getSessionId());

            // Both URLs are formatted but only the one matching follow is kept; if it is empty,
            // the button is re-enabled and nothing is sent.
            url = follow ? url : cancelUrl;
            if (TextUtils.isEmpty(url)) {
                view.setEnabled(true);
            } else {
                // The footer flips before the reply: after an unfollow the follow button shows
                // again, after a follow the unfollow button shows, each with a zoom animation.
                if (!follow) {
                    followLayout.setVisibility(View.VISIBLE);
                    unfollowLayout.setVisibility(View.GONE);
                    followImage.startAnimation(AnimationUtils.loadAnimation(TeacherMainActivity.this, R.anim.action_zoom_anim));
                } else {
                    followLayout.setVisibility(View.GONE);
                    unfollowLayout.setVisibility(View.VISIBLE);
                    unfollowImage.startAnimation(AnimationUtils.loadAnimation(TeacherMainActivity.this, R.anim.action_zoom_anim));
                }

                final Activity activity = this;
                Response.Listener<ContractBase> responseListener = new Response.Listener<ContractBase>() {
                    @Override
                    public void onResponse(ContractBase response) {
                        if (response != null && CommonResponseHandler.handleCommonStatus(activity, response.status, response.error_info)) {
                            showFollowError();
                            view.setEnabled(true);
                            return;
                        }

                        // The model's cached copy is updated, not this.teacher, and then copied
                        // into GlobalData's selected teacher through resetTeacher.
                        Teacher teacher = getTeacherFromModel();
                        if (teacher != null) {
                            if (response == null || !response.isSeccuss()) {
                                showFollowError();
                                view.setEnabled(true);
                                return;
                            }

                            // Both counts change by one. Unfollow clamps each at zero, so a
                            // display_fans_count of 0 becomes -1 and is then set back to 0.
                            teacher.followed = follow;
                            if (teacher.followed) {
                                teacher.display_fans_count += 1;
                                teacher.fans_count += 1;
                                ToastUtil.getInstance().show(activity, "关注老师成功", ToastUtil.ToastType.DONE);
                            } else {
                                ToastUtil.getInstance().show(activity, "已经取消关注", ToastUtil.ToastType.DONE);
                                teacher.display_fans_count -= 1;
                                if (teacher.display_fans_count < 0) {
                                    teacher.display_fans_count = 0;
                                }

                                teacher.fans_count -= 1;
                                if (teacher.fans_count < 0) {
                                    teacher.fans_count = 0;
                                }
                            }
                            // updateFans adds or removes the signed-in user in teacher.fans.
                            // RefreshDataEvents keyed by the simple class names of the two list
                            // fragments are then posted so those lists reload.
                            updateFans(teacher);
                            GlobalData.getInstance().getSelectedTeacher().resetTeacher(teacher);

                            if (countView != null) {
                                countView.refreshFansCount();
                            }

                            EventBus.getDefault().post(RefreshDataEvent.build(FollowTeacherListFragment.class.getSimpleName()));
                            EventBus.getDefault().post(RefreshDataEvent.build(TeacherListFragment.class.getSimpleName()));
                            view.setEnabled(true);
                        } else {
                            showFollowError();
                            view.setEnabled(true);
                        }
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error shows Volley's error message, then the footer reset and
                        // failure toast from showFollowError.
                        ToastUtil.getInstance().show(activity, ErrorMessages.getErrorMessage(error, activity), ToastUtil.ToastType.ERROR);
                        TeacherMainActivity.this.showFollowError();
                        view.setEnabled(true);
                    }
                };
                GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(Request.Method.GET, url, ContractBase.class, null, responseListener, errorListener);
                RequestManager.add(request, this);
            }
        }
    }

    /**
     * Rebuilds the tab bar from a fixed list of tab ids, and leaves it as it is on null or empty
     * input. An unknown id gets an empty title. The first id becomes current and is selected, but
     * no page is switched here; initViews calls switchTab afterwards.
     */
    public void setupTabsFromIds(Integer[] tabIds) {
        if (tabIds == null || tabIds.length == 0) {
            return;
        }

        // Arrays.asList keeps the order of tabIds, so title index i and tabTypes index i refer to
        // the same tab.
        tabTypes = Arrays.asList(tabIds);
        String[] titles = new String[tabIds.length];
        for (int i = 0; i < tabIds.length; i++) {
            switch (tabIds[i]) {
                case TAB_DETAIL:
                    titles[i] = getResources().getString(R.string.teacher_main_summaryinfo_title);
                    break;

                case TAB_ALBUM:
                    titles[i] = getResources().getString(R.string.teacher_main_photoalbum_title);
                    break;

                case TAB_FANS:
                    titles[i] = getResources().getString(R.string.teacher_main_fans_title);
                    break;

                default:
                    titles[i] = "";
                    break;
            }
        }

        currentTabType = tabTypes.get(0);
        pageTitleBar.setTitles(titles, 0);
        pageTitleBar.setSelectedIndex(indexOfTab(currentTabType));
    }

    /**
     * Returns the title bar position of a tab id, or 0 when tabTypes does not contain it.
     */
    private int indexOfTab(int tab) {
        for (int i = 0; i < tabTypes.size(); i++) {
            if (tabTypes.get(i) == tab) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Measures the bottom banner view with unspecified specs to get its natural height, then
     * slides it up from that height to 0 while fading it in over 1000 ms.
     */
    private void playBannerEntryAnimation() {
        View bannerBottomView = findViewById(R.id.rl_teacher_banner_bottom);
        bannerBottomView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int height = bannerBottomView.getMeasuredHeight();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(bannerBottomView, "alpha", 0.0f, 1.0f);
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(bannerBottomView, "translationY", height, 0.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimator, translationAnimator);
        animatorSet.setDuration(1000);
        animatorSet.start();
    }

    private Teacher getTeacherFromModel() {
        return TeacherMainModel.getInstance().getTeacher(teacherId);
    }

    /**
     * Resets the footer to match teacher.followed, undoing the early flip, then shows a failure
     * toast; it does nothing before initViews has found followLayout.
     */
    private void showFollowError() {
        if (followLayout != null) {
            if (!teacher.followed) {
                followLayout.setVisibility(View.VISIBLE);
                unfollowLayout.setVisibility(View.GONE);
            } else {
                followLayout.setVisibility(View.GONE);
                unfollowLayout.setVisibility(View.VISIBLE);
            }
            ToastUtil.getInstance().show(this, "操作失败", ToastUtil.ToastType.ERROR);
        }
    }

    /**
     * Binds only when the teacher has at least one fan or at least one video; if both lists are
     * null or empty, the views are left untouched. teacher_sex 0 and 1 choose the cover image, and
     * any other value keeps the current one.
     */
    private void bindTeacher(Teacher teacher) {
        if (teacher == null || (teacher.fans == null || teacher.fans.size() == 0) && (teacher.videos == null || teacher.videos.size() == 0)) {
            return;
        }

        switch (teacher.teacher_sex) {
            case 0:
                coverImage.setImageResource(R.drawable.teacher_man_bg);
                break;

            case 1:
                coverImage.setImageResource(R.drawable.teacher_woman_bg);
                break;
        }

        titleText.setText(teacher.teacher_name);
        bannerView.setData(teacher);
        countView.setData(teacher);
        setFollowEnabled(true);

        if (!teacher.followed) {
            followLayout.setVisibility(View.VISIBLE);
            unfollowLayout.setVisibility(View.GONE);
        } else {
            followLayout.setVisibility(View.GONE);
            unfollowLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A new dialog is created only when there is none or the previous one is no longer showing, so
     * repeated calls do not stack dialogs.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = DialogUtils.createSendGiftDialog(this);
            loadingDialog.show();
        }
    }

    private void refreshCurrentFragment() {
        if (currentFragment != null) {
            currentFragment.onShown();
        }
    }

    /**
     * The height comes from the first global layout: the content view height minus the title bar
     * and the head bar.
     */
    private void setPageMinHeight(int height) {
        summaryPageContainer.setMinimumHeight(height);
        photoAlbumPageContainer.setMinimumHeight(height);
        fansListPageContainer.setMinimumHeight(height);
    }

    private String tabKey(int tab) {
        return "" + tab;
    }

    private void saveTabScrollPosition(int tabType, int scroll) {
        tabScrollPositions.put(tabKey(tabType), scroll);
    }

    /**
     * Reads an offset stored by saveTabScrollPosition or resetTabScrollPositions under the same
     * string key.
     */
    private int getTabScrollPosition(int tabType) {
        return tabScrollPositions.get(tabKey(tabType));
    }

    private void resetTabScrollPositions() {
        tabScrollPositions.clear();
        tabScrollPositions.put(tabKey(TAB_DETAIL), 0);
        tabScrollPositions.put(tabKey(TAB_ALBUM), 0);
        tabScrollPositions.put(tabKey(TAB_FANS), 0);
    }

    /**
     * Shows the container of the given tab and hides the other two; any id other than detail or
     * album falls through to fans. All three fragments are marked hidden before the new current
     * one is marked visible. While the header is pinned, the view jumps to the tab's saved offset
     * but never above minScroll. With stickyHeaderHeight 600 and headerTotalHeight 200, minScroll
     * is 400, so a saved 100 becomes 400 and a saved 900 stays 900.
     */
    private void switchTab(int tabType) {
        switch (tabType) {
            case TAB_DETAIL:
                currentFragment = summaryFragment;
                summaryPageContainer.setVisibility(View.VISIBLE);
                photoAlbumPageContainer.setVisibility(View.GONE);
                fansListPageContainer.setVisibility(View.GONE);
                break;
            case TAB_ALBUM:
                currentFragment = photoAlbumFragment;
                photoAlbumPageContainer.setVisibility(View.VISIBLE);
                summaryPageContainer.setVisibility(View.GONE);
                fansListPageContainer.setVisibility(View.GONE);
                break;
            case TAB_FANS:
            default:
                currentFragment = fansListFragment;
                fansListPageContainer.setVisibility(View.VISIBLE);
                summaryPageContainer.setVisibility(View.GONE);
                photoAlbumPageContainer.setVisibility(View.GONE);
                break;
        }
        summaryFragment.markHidden();
        photoAlbumFragment.markHidden();
        fansListFragment.markHidden();
        currentFragment.markVisible();

        // Reset so the next scroll callback compares against the new offset, not against the
        // previous tab's offset.
        lastScrollY = 0;
        if (isHeaderPinned) {
            int minScroll = stickyHeaderHeight - headerTotalHeight;
            int scroll = Math.max(getTabScrollPosition(tabType), minScroll);
            scrollView.scrollTo(0, scroll);
            lastScrollY = scroll;
        }
    }

    /**
     * Used by the header back controls; unlike onBackPressed, it does not close an open gift panel
     * first.
     */
    private void handleBack() {
        if (skipFromPush) {
            skipFromPush = false;
            ActivityNavigator.openEntryVolunteer(TeacherMainActivity.this);
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    /**
     * Back is handled in this order: a push launch goes to openEntryVolunteer, then an open gift
     * panel is closed, and only after both does the activity close.
     */
    @Override
    public void onBackPressed() {
        if (skipFromPush) {
            skipFromPush = false;
            ActivityNavigator.openEntryVolunteer(TeacherMainActivity.this);
        } else if (sendGiftContainer.getVisibility() == View.VISIBLE) {
            sendGiftContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stores the height both in this activity and in GlobalData.
     */
    private void setDetailContentHeight(int height) {
        detailContentHeight = height;
        GlobalData.getInstance().setTeacherDetailContentHeight(height);
    }

    /**
     * Looks up the views and wires their listeners, builds the tab bar, sets up the sticky scroll,
     * and adds the three tab fragments. It then starts a load, or shows the no-network error, and
     * finally shows the current tab. initScrollViews comes after the lookups because its layout
     * listener reads pageTitleBar and footContainer.
     */
    private void initViews() {
        summaryPageContainer = findViewById(R.id.teacher_summaryinfo_page_container);
        photoAlbumPageContainer = findViewById(R.id.teacher_photo_album_page_container);
        fansListPageContainer = findViewById(R.id.teacher_fans_list_page_container);
        contentView = findViewById(R.id.teacher_main_content);

        coverImage = (DynamicHeightImageView) findViewById(R.id.teacher_main_cover_image);
        bannerView = (TeacherBannerView) findViewById(R.id.teacher_main_banner_view);
        countView = (TeacherCountView) findViewById(R.id.teacher_main_count_view);

        headerContainer = findViewById(R.id.teacher_main_header_container);
        footContainer = findViewById(R.id.teacher_main_foot_container);
        headerBackContainer = findViewById(R.id.header_back_container);
        titleText = (TextView) findViewById(R.id.header_title);
        backButton = findViewById(R.id.back_button);

        sendGiftContainer = findViewById(R.id.teachermainactivity_sendgiftview_container);
        // A tap on the gift container itself closes the gift panel.
        sendGiftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendGiftContainer.getVisibility() == View.VISIBLE) {
                    sendGiftContainer.setVisibility(View.GONE);
                }
            }
        });

        headerBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        giftButton = findViewById(R.id.teacher_main_header_gift_btn);
        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A signed-out user is sent to login. Otherwise a new SendGiftFragment replaces
                // any earlier one in the panel and slides in from the bottom;
                // commitAllowingStateLoss lets the commit go through even after the activity state
                // has been saved.
                if (SignInUser.getInstance().isSignIn()) {
                    if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
                        ToastUtil.getInstance().show(
                                getApplicationContext(),
                                "网络不给力",
                                ToastUtil.ToastType.ERROR);
                    } else {
                        sendGiftFragment = new SendGiftFragment();
                        sendGiftFragment.setShowSendGiftTip(true);
                        sendGiftFragment.setLiveTeacher(teacher);
                        sendGiftFragment.setOrientation(true);
                        sendGiftContainer.setVisibility(View.VISIBLE);
                        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
                        tran.setCustomAnimations(
                                R.anim.fragment_bottom_in, // enter
                                R.anim.fragment_bottom_out); // exit
                        tran.replace(R.id.teachermainactivity_sendgiftview, sendGiftFragment);
                        tran.commitAllowingStateLoss();

                        CourserApplication.getAppDelegate().onEvent("GiftOne");

                    }
                } else {
                    ActivityNavigator.openLoginHome(TeacherMainActivity.this);
                }
            }
        });

        pageTitleBar = (PageTitleBar) findViewById(R.id.teacher_main_pagetitlebar);
        pageTitleBar.setOnTitleClickListener(tabSelectListener);

        // Builds the titles from the default three-tab list that onCreate filled.
        setupTabsFromIds(
                tabTypes.toArray(new Integer[tabTypes.size()]));

        // teacher is non-null here, because onCreate returns before initViews when the selected
        // teacher is null.
        if (teacher != null) {
            titleText.setText(teacher.teacher_name);
            bannerView.setData(teacher);
            countView.setData(teacher);
        }

        chatRoomEnterView = findViewById(R.id.teacher_main_foot_chatroom_enter);
        // Needs a teacher, network and sign-in. The chat room is entered only when the teacher has
        // a subject name, and the room info goes into GlobalData before the login request.
        chatRoomEnterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (teacher != null) {
                    if (!NetworkUtil.isNetworkConnected(CourserApplication.getAppContext())) {
                        ToastUtil.getInstance().show(TeacherMainActivity.this, R.string.no_internet_available);
                    } else if (!SignInUser.getInstance().isSignIn()) {
                        ActivityNavigator.openLoginHome(TeacherMainActivity.this);
                    } else {
                        CourserApplication.getAppDelegate().onEvent("ChattingTeacherTwo");
                        if (teacher != null && !TextUtils.isEmpty(teacher.teacher_subject_name)) {
                            ChatRoomInfo chatRoomInfo = new ChatRoomInfo();
                            chatRoomInfo.subject_name = teacher.teacher_subject_name;
                            chatRoomInfo.room_id = teacher.chat_room_id;
                            GlobalData.getInstance().setChatRoomInfo(chatRoomInfo);
                            enterChatRoom(chatRoomInfo);
                        }
                    }
                }
            }
        });

        followImage = (ImageView) findViewById(R.id.teacher_main_foot_fans_follow_imageview);
        unfollowImage = (ImageView) findViewById(R.id.teacher_main_foot_fans_unfollow_imageview);
        followLayout = (LinearLayout) findViewById(R.id.teacher_main_foot_fans_follow);
        unfollowLayout = (LinearLayout) findViewById(R.id.teacher_main_foot_fans_unfollow);

        // Teacher accounts are refused with a toast; for other users an analytics event is logged
        // before the follow request.
        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SignInUser.getInstance().isTeacher()) {
                    showToast2(R.string.teacher_can_not_excute_operation, ToastUtil.ToastType.ATTENTION);
                } else if (teacher != null) {
                    CourserApplication.getAppDelegate().onEvent("FollowTeacher");
                    toggleFollow(true, v);
                }
            }
        });

        unfollowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SignInUser.getInstance().isTeacher()) {
                    showToast2(R.string.teacher_can_not_excute_operation, ToastUtil.ToastType.ATTENTION);
                } else if (teacher != null) {
                    CourserApplication.getAppDelegate().onEvent("AbandonFollowTeacher");
                    toggleFollow(false, v);
                }
            }
        });

        // do after init subviews
        initScrollViews();

        FragmentManager fm = getSupportFragmentManager();
        summaryFragment = new TeacherSummaryInfoFragment();
        photoAlbumFragment = new TeacherPhotoAlbumFragment();
        fansListFragment = new TeacherFansListFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("jumpFromTeacherList", jumpFromTeacherList);

        // Three separate transactions add the fragments; commit is asynchronous, while
        // setBackgroundView is called right away on the new instances.
        fm.beginTransaction()
                .add(R.id.teacher_summaryinfo_page_container, summaryFragment).commit();
        fm.beginTransaction()
                .add(R.id.teacher_photo_album_page_container, photoAlbumFragment).commit();
        fm.beginTransaction()
                .add(R.id.teacher_fans_list_page_container, fansListFragment).commit();

        summaryFragment.setBackgroundView(contentView);
        photoAlbumFragment.setBackgroundView(contentView);
        fansListFragment.setBackgroundView(contentView);

        // Retry from the error view reloads through loadTeacherData, which skips the load if one
        // is already running for this teacher.
        errorView = (DefaultErrorView) findViewById(R.id.teacher_main_error_view);
        errorView.setErrorListener(new BaseErrorView.ErrorListener() {
            @Override
            public void onRetry() {
                loadTeacherData();
            }
        });

        if (!NetworkUtil.isNetworkConnected(CourserApplication.getAppContext())) {
            showErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
        } else {
            loadTeacherData();
        }

        // Shows the current tab's page and marks the fragments' visibility to match.
        switchTab(currentTabType);
    }

    @Override
    protected void showErrorView(BaseErrorView.ErrorType errorType) {
        super.showErrorView(errorType);
        if (scrollView != null) {
            scrollView.setOnTouchListener(blockTouchListener);
        }
    }

    /**
     * Builds the sticky header over the scroll view and adds two scroll listeners: one changes the
     * header's look, the other saves per-tab offsets and triggers the end-of-content refresh.
     */
    private void initScrollViews() {
        scrollView = (CustomScrollView) findViewById(R.id.scroll_container);
        stickyHeaderContainer = findViewById(R.id.teacher_main_sticky_header_container);

        titleBarTop = findViewById(R.id.teacher_main_headbar1);
        titleBarPinned = findViewById(R.id.teacher_main_headbar2);
        bannerAlphaMask = findViewById(R.id.eacher_main_banner_view_alpha_mask);
        bannerAlphaMask.setAlpha(0F);

        // For example, a 48 px head bar and a 40 px title bar give a pinned header height of 88
        // px.
        headerTotalHeight = getResources().getDimensionPixelSize(R.dimen.view_shared_headbar_height)
                + getResources().getDimensionPixelSize(R.dimen.view_shared_pagetitlebar_height);

        stickyHeader = (StickyHeaderView) StickyHeaderBuilder.create(scrollView)
                .attachTo(stickyHeaderContainer)
                .setHeight(headerTotalHeight).
                        build();

        ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
        if (viewTreeObserver != null) {
            // Runs on the first global layout and then removes itself, using the removal method
            // that matches the platform version.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    int pageTableMinHeight = contentView.getMeasuredHeight()
                                    - pageTitleBar.getMeasuredHeight()
                                    - getResources().getDimensionPixelSize(R.dimen.view_shared_headbar_height);
                    setPageMinHeight(pageTableMinHeight);

                    int headerContainerH = stickyHeaderContainer.getMeasuredHeight();
                    int pageTitleBarHeight = pageTitleBar.getMeasuredHeight();
                    int footHeight = footContainer.getMeasuredHeight();
                    int[] location1 = new int[2];
                    pageTitleBar.getLocationOnScreen(location1);
                    int[] location2 = new int[2];
                    footContainer.getLocationOnScreen(location2);
                    // Distance in screen coordinates from the bottom of the title bar to the top
                    // of the footer. A title bar at y 300 with height 48 and a footer at y 1800
                    // give 1800 - 348 = 1452, which is stored and posted on EventBus.
                    int contentHeight = location2[1] - (pageTitleBarHeight + location1[1]);

                    setDetailContentHeight(contentHeight);
                    EventBus.getDefault().post(TeacherDetailViewMeasureCompletedEvent.build(contentHeight));


                    // From this point the mask listener becomes active, and every tab's offset
                    // starts at 0.
                    stickyHeaderHeight = stickyHeaderContainer.getMeasuredHeight();
                    resetTabScrollPositions();

                    ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
                    if (viewTreeObserver != null) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            viewTreeObserver.removeGlobalOnLayoutListener(this);
                        } else {
                            viewTreeObserver.removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
        }

        stickyHeader.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                int scrollY = scrollView.getScrollY();
                if (lastMaskScrollY == scrollY) {
                    return;
                }
                lastMaskScrollY = scrollY;

                if (stickyHeaderHeight <= 0) {
                    return;
                }

                // scale rises from 0 at the top to 1 at the pinned point. With stickyHeaderHeight
                // 600 and headerTotalHeight 200, range is 400 and scrollY 200 gives 0.5. From
                // scrollY 400 onward the pinned bar shows, and scale keeps growing past 1.
                float range = stickyHeaderHeight - headerTotalHeight;
                float scale = scrollY * 1.0f / range;
                if (stickyHeaderHeight - scrollY <= headerTotalHeight) {
                    titleBarPinned.setVisibility(View.VISIBLE);
                    titleBarTop.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    isHeaderPinned = true;
                } else {
                    titleBarPinned.setVisibility(View.GONE);
                    titleBarTop.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    isHeaderPinned = false;
                }

                // At a scale of 0 or less the mask is taken out of the layout instead of being
                // drawn transparent.
                bannerAlphaMask.setVisibility(scale <= 0.0f ? View.GONE : View.VISIBLE);
                bannerAlphaMask.setAlpha(scale);
            }
        });

        if (scrollView.getViewTreeObserver() != null) {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                @Override
                public void onScrollChanged() {
                    int sy = scrollView.getScrollY();

                    // detailEnd is the header height plus the scroll view's extra range. A
                    // downward scroll that reaches it calls onShown on the current fragment; an
                    // upward scroll or no movement does not.
                    final int detailEnd = stickyHeaderHeight + scrollView.getExScrollRange();
                    // Every scroll saves the offset under the current tab, so switchTab can
                    // restore it later.
                    saveTabScrollPosition(currentTabType, sy);

                    if (sy > lastScrollY && sy >= detailEnd) {
                        refreshCurrentFragment();
                    }

                    lastScrollY = sy;
                }
            });
        }
    }

    /**
     * Rebuilds the tabs from the server layout: each table's forward string is looked up in
     * forwardToTab, unknown ones are skipped, and the order is kept. Tables for detail, an unknown
     * forward and fans give ids [0, 2] and titles trimmed to length 2. If no entry maps, the
     * current tabs stay.
     */
    public void setupTabs(TeacherDetailPageLayoutData response) {
        if (response == null || response.tables == null || response.tables.size() <= 0) {
            return;
        }

        int size = response.tables.size();
        String[] titles = new String[size];
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            String title = response.tables.get(i).table_name;
            String forward = response.tables.get(i).forward;
            Integer tabId = forwardToTab.get(forward);
            if (tabId != null) {
                titles[ids.size()] = title;
                ids.add(tabId);
            }
        }

        if (ids.size() > 0) {
            tabTypes = ids;
            currentTabType = tabTypes.get(0);
            pageTitleBar.setTitles(Arrays.copyOf(titles, ids.size()), 0);
            pageTitleBar.setSelectedIndex(indexOfTab(currentTabType));

            switchTab(currentTabType);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        skipFromPush = intent.getBooleanExtra("skipFromPush", false);
        jumpFromTeacherList = intent.getIntExtra("jumpFromTeacherList", 0);
        teacher = GlobalData.getInstance().getSelectedTeacher();
        if (teacher == null) {
            finish();
            return;
        } else {
            teacherId = teacher.teacher_id;
        }
        bindTeacher(teacher);
        if (!NetworkUtil.isNetworkConnected(CourserApplication.getAppContext())) {
            showErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
        } else {
            loadTeacherData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            skipFromPush = getIntent().getBooleanExtra("skipFromPush", false);
            jumpFromTeacherList = intent.getIntExtra("jumpFromTeacherList", 0);
        }
        teacher = GlobalData.getInstance().getSelectedTeacher();
        if (teacher == null) {
            finish();
            return;
        } else {
            teacherId = teacher.teacher_id;
        }

        EventBus.getDefault().register(this);

        currentTabType = TAB_DETAIL;
        tabScrollPositions = new HashMap<>();

        tabTypes.add(TAB_DETAIL);
        tabTypes.add(TAB_ALBUM);
        tabTypes.add(TAB_FANS);

        forwardToTab.put("lexuegaokao://teacher/detail", TAB_DETAIL);
        forwardToTab.put("lexuegaokao://teacher/album", TAB_ALBUM);
        forwardToTab.put("lexuegaokao://teacher/fans", TAB_FANS);

        setContentView(R.layout.activity_teacher_teachermainactivity);
        initViews();

        bindTeacher(teacher);
    }

    public void setFollowEnabled(boolean enabled) {
        followLayout.setEnabled(enabled);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadTeacherData();
        bindTeacher(getTeacherFromModel());
    }

    /**
     * TeacherMainModel tracks loads in progress by the teacher id string. A new load shows the
     * loading view and makes sure the page layout is fetched or applied; the completed handler
     * clears the loading state.
     */
    private void loadTeacherData() {
        if (!TeacherMainModel.getInstance().isLoadingData(String.valueOf(teacherId))) {
            showErrorView(BaseErrorView.ErrorType.Loading);
            TeacherMainModel.getInstance().loadData(String.valueOf(teacherId));
            ensurePageLayoutLoaded();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the chat login dialog if it is still up, then unregisters from EventBus.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen hides the gift panel if it is open.
        if (sendGiftContainer != null && sendGiftContainer.getVisibility() == View.VISIBLE) {
            sendGiftContainer.setVisibility(View.GONE);
        }
    }


    /**************   EventBus  ************************************/

    public void onEvent(SignInEvent event) {
        // After sign-in the data reloads and the follow button stays disabled until bindTeacher
        // re-enables it.
        loadTeacherData();
        setFollowEnabled(false);
    }

    public void onEvent(VideoWatchCountChangedEvent event) {
        // Applies a play-count change for this teacher only. A negative teacherPlayTimes means add
        // one to the local count and write the result back into the event; any other value
        // replaces the local count. For example, a local count of 10 with -1 becomes 11, and the
        // event then carries 11.
        if (event != null && !TextUtils.isEmpty(event.getEventKey()) && teacher != null) {
            if (teacherId == event.teacherId) {
                if (event.teacherPlayTimes < 0) {
                    teacher.video_play_times++;
                    event.teacherPlayTimes = teacher.video_play_times;
                } else {
                    teacher.video_play_times = event.teacherPlayTimes;
                }

                bannerView.setData(teacher);
                countView.setData(teacher);
            }
        }
    }

    /*********** load data ***********/

    public void onEvent(LoadDataCompletedEvent event) {
        // Handles only events whose key is this teacher's id as a string. A common-status hit
        // shows the network error view and clears the loading state. Otherwise the matching
        // teacher replaces this.teacher and GlobalData's copy, touches are unblocked, the error
        // view is hidden, the layout is ensured, and LoadTeacherMainDataCompletedEvent is posted.
        if (event == null || teacher == null) {
            return;
        }

        String eventKey = event.getEventKey();
        if (!String.valueOf(teacherId).equals(eventKey)) {
            return;
        }

        // The switch has only a default branch, so every event type takes the same path; break is
        // used to leave that path early.
        switch (event.getType()) {
            default:
                Teacher teacher = getTeacherFromModel();
                if (teacher != null) {
                    GlobalData.getInstance().setChatRoomId(teacher.chat_room_id);
                }

                if (teacher != null && CommonResponseHandler.handleCommonStatus(this, teacher.getStatus(), teacher.getErrorInfo())) {
                    showErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
                    TeacherMainModel.getInstance().removeLoadDataState(event.getEventKey());
                    break;
                }

                if (teacher != null && teacherId == teacher.teacher_id) {
                    this.teacher = teacher;
                    GlobalData.getInstance().getSelectedTeacher().resetTeacher(teacher);
                    bindTeacher(this.teacher);
                }
                scrollView.setOnTouchListener(null);

                hideErrorView();
                TeacherMainModel.getInstance().removeLoadDataState(event.getEventKey());

                ensurePageLayoutLoaded();
                EventBus.getDefault().post(LoadTeacherMainDataCompletedEvent.build(this.teacher.teacher_id));
                break;
        }
    }

    /**
     * Applies GlobalData's layout at most once: it rebuilds the tabs, then hands the layout to the
     * summary fragment.
     */
    private void applyDetailPageLayout() {
        TeacherDetailPageLayoutData layoutData = GlobalData.getInstance().getTeacherDetailPageLayoutData();
        if (layoutData != null && !layoutLoaded) {
            layoutLoaded = true;
            setupTabs(layoutData);
            summaryFragment.setPageLayoutData(layoutData);
        }
    }

    /**
     * Fetches the layout when GlobalData has none; otherwise it applies the cached one.
     */
    private void ensurePageLayoutLoaded() {
        TeacherDetailPageLayoutData layoutData = GlobalData.getInstance().getTeacherDetailPageLayoutData();
        if (layoutData == null) {
            requestDetailPageLayout();
        } else {
            applyDetailPageLayout();
        }
    }

    private void requestDetailPageLayoutEvent() {
        // The posted event comes back to onEvent(LoadTeacherDetailPageLayoutEvent) in this
        // activity, which applies the layout that was just stored.
        EventBus.getDefault().post(LoadTeacherDetailPageLayoutEvent.build(teacher.teacher_id));
    }

    private void onDetailLayoutFailed() {
    }

    /**
     * The event's content is not read; any non-null event applies the stored layout, still at most
     * once.
     */
    public void onEvent(LoadTeacherDetailPageLayoutEvent event) {
        if (event == null) {
            return;
        }

        applyDetailPageLayout();
    }

    private void requestDetailPageLayout() {
        // With no network nothing is requested; the next data load calls ensurePageLayoutLoaded
        // and tries again.
        if (!NetworkUtil.isNetworkConnected(CourserApplication.getAppContext())) {
            return;
        }

        String url = ApiUrls.teacherCardsUrl;
        Response.Listener<TeacherDetailPageLayoutData> responseListener = new Response.Listener<TeacherDetailPageLayoutData>() {
            @Override
            public void onResponse(TeacherDetailPageLayoutData response) {
                // A successful reply is cached in GlobalData, so later loads, including those of
                // later instances, apply it without a new request.
                if (response != null && CommonResponseHandler.handleCommonStatus(TeacherMainActivity.this, response.status, response.error_info)) {
                    return;
                }
                if (response == null || !response.isSeccuss()) {
                    onDetailLayoutFailed();
                    return;
                }

                GlobalData.getInstance().setTeacherDetailPageLayoutData(response);
                requestDetailPageLayoutEvent();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.getInstance().show(TeacherMainActivity.this, ErrorMessages.getErrorMessage(error, TeacherMainActivity.this), ToastUtil.ToastType.ERROR);
                onDetailLayoutFailed();
            }
        };
        GsonRequest<TeacherDetailPageLayoutData> request = new GsonRequest<TeacherDetailPageLayoutData>(Request.Method.GET, url, TeacherDetailPageLayoutData.class, null, responseListener, errorListener);
        RequestManager.add(request, this);
    }

    private void showNoInternet() {
        showMessage(getResources().getString(R.string.no_internet_available));
    }

    public void onEvent(LoadDataErrorEvent event) {

        if (event == null) {
            return;
        }

        if (teacher == null) {
            return;
        }

        String eventKey = event.getEventKey();
        if (!String.valueOf(teacherId).equals(eventKey)) {
            return;
        }

        // Only errors for this teacher switch to the no-network error view, which also blocks
        // scroll touches.
        showErrorView(BaseErrorView.ErrorType.NetworkNotAvailable);
    }

    public void onEvent(LoadGiftFailedEvent event) {
        // Removes the gift fragment, hides its panel and shows a network toast; the
        // sendGiftFragment field still refers to the removed fragment.
        if (sendGiftFragment != null) {
            FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
            tran.remove(sendGiftFragment);
            tran.commit();
        }

        if (sendGiftContainer != null) {
            sendGiftContainer.setVisibility(View.GONE);
        }

        ToastUtil.getInstance().show(TeacherMainActivity.this, "网络不给力", ToastUtil.ToastType.ERROR);
    }

    public void onEvent(RefreshGiftEvent event) {
        // Any non-null refresh event closes the gift panel but leaves the fragment attached.
        if (event != null) {
            if (sendGiftContainer != null) {
                sendGiftContainer.setVisibility(View.GONE);
            }
        }
    }

    public void onEvent(SendGiftFailedEvent event) {
        // Removes the gift fragment and hides its panel in the same way as a load failure, but
        // without a toast.
        if (sendGiftFragment != null) {
            FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
            tran.remove(sendGiftFragment);
            tran.commit();
        }

        if (sendGiftContainer != null) {
            sendGiftContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Updates teacher.fans to match the follow state on the device. The signed-in user is matched
     * by user id, or by a chat name equal to the user id as text. On follow, the profile goes to
     * the front unless it is already there, and an empty user_name is filled from name. On
     * unfollow, the first match is removed. A null fans list becomes empty first.
     */
    public void updateFans(Teacher teacher) {
        if (teacher != null) {
            if (teacher.fans == null) {
                teacher.fans = new ArrayList<UserProfile>();
            }

            if (teacher.followed) {
                for (UserProfile userProfile : teacher.fans) {
                    if (userProfile.user_id == SignInUser.getInstance().getUserId()
                            || String.valueOf(userProfile.user_id).equals(SignInUser.getInstance().getUserProfile().chat_name)) {
                        return;
                    }
                }

                if (TextUtils.isEmpty(SignInUser.getInstance().getUserProfile().user_name)) {
                    SignInUser.getInstance().getUserProfile().user_name = SignInUser.getInstance().getUserProfile().name;
                }
                teacher.fans.add(0, SignInUser.getInstance().getUserProfile());
            } else {
                UserProfile myUserProfile = null;
                for (UserProfile userProfile : teacher.fans) {
                    if (userProfile.user_id == SignInUser.getInstance().getUserId()
                            || String.valueOf(userProfile.user_id).equals(SignInUser.getInstance().getUserProfile().chat_name)) {
                        myUserProfile = userProfile;
                        break;
                    }
                }

                if (myUserProfile != null) {
                    teacher.fans.remove(myUserProfile);
                }
            }
        }
    }

}
