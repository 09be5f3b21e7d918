/*
 * Builds the "my" tab screen, which shows the signed-in user's name, avatar, gender, role label,
 * signature or display id, and coin, diamond and coupon counts, and for the teacher role it shows
 * teacher statistics and a gift list in place of the student menu. onCreateView inflates the
 * layout and calls initViews, which binds the views, fills them from the cached SignInUser
 * singleton and registers the fragment on EventBus; onDestroyView unregisters it. The first
 * onResume starts the network loads: the invitation data, then either the teacher role data or
 * three Volley balance requests, each guarded by its own in-flight flag. The results come back
 * through the update* helpers or through EventBus onEvent handlers, which match event keys against
 * this class's simple name and the teacher role model's key. Sign-in, sign-out, registration and
 * profile events repaint the header and switch between the student and teacher containers.
 */
package com.lorrorex.courser.fragment.mylexue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.activity.mylexue.InvitedWebViewActivity;
import com.lorrorex.courser.activity.pay.ProductPayActivity;
import com.lorrorex.courser.activity.teacher.TeacherFansListActivity;
import com.lorrorex.courser.activity.teacher.TeacherVideoListActivity;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.LoadEntryCompletedEvent;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.bean.RegisterSuccessEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.bean.SignOutEvent;
import com.lorrorex.courser.bean.UserProfileEvent;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.HomeCoursesModel;
import com.lorrorex.courser.model.InvitationModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.TeacherMainModel;
import com.lorrorex.courser.model.TeacherRoleMainModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.contact.ChatRoomInfo;
import com.lorrorex.courser.model.contact.CoinGoldBalanceData;
import com.lorrorex.courser.model.contact.EntryData;
import com.lorrorex.courser.model.contact.GiftData;
import com.lorrorex.courser.model.contact.Invitation;
import com.lorrorex.courser.model.contact.PayBalanceData;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.model.contact.TeacherRole;
import com.lorrorex.courser.model.contact.TicketBalanceData;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.CustomSharedView;
import com.lorrorex.courser.view.shared.LeftRightView;
import com.lorrorex.courser.view.shared.TabBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.teacher.TeacherSummaryInfoGiftView;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.xshchkt.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * 我的页面
 */
public class MyLorrorexFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Name of the private SharedPreferences file that holds the "isInvited" flag. initViews reads
     * the flag to decide whether the invite badge shows, and the invite row click sets it to true.
     */
    public static final String INVITE_PREFS_NAME = "invite";
    /**
     * Intent extra key under which couponUrl is handed to InvitedWebViewActivity alongside the
     * invite URL.
     */
    public static final String COUPON_URL_KEY = "couponUrl";
    private LeftRightView invitedfriendItem;
    /**
     * Set only when a LoadDataCompletedEvent for this fragment's key brings a non-error
     * invitation. It stays null before that, and the invite click passes it on as it is.
     */
    private String inviteUrl;
    private View inviteContainer;
    private TextView inviteCountText;
    /**
     * Read once in initViews. The invite click writes the preference and hides the badge directly,
     * but it does not update this field.
     */
    private boolean isInvited;
    private SharedPreferences invitePrefs;

    private TextView lorrorexIdText;
    private String couponUrl;
    private ImageView editMoodIcon;


    private TeacherSummaryInfoGiftView giftListView;
    private TabBar tabBar;
    private TextView nicknameText;
    private CircularImage headerImage;
    private ImageView genderIcon;
    private TextView coinGoldText;
    private TextView diamondText;
    private Dialog shareDialog;
    private LeftRightView teacherFansItem;
    private LeftRightView teacherVideoItem;
    private LeftRightView onlineFansItem;
    private LeftRightView todayMessageItem;
    private LeftRightView photosItem;
    private View settingIcon;
    private View userInfoContainer;
    private View guideCoverContainer;
    private View feedbackItem;
    private LeftRightView ticketItem;

    /**
     * In-flight guards for the three balance requests. Each is set to true when its request is
     * queued and cleared in both the success and error listeners, so a second load call while a
     * request is pending is skipped instead of queuing a duplicate.
     */
    private boolean isDiamondLoading = false;
    private boolean isCoinGoldLoading = false;
    private boolean isTicketLoading = false;
    /**
     * Compared with SignInUser.getRole(). Only the value 1 selects the teacher layout and the
     * teacher data load, and every other value takes the student path.
     */
    public static final int ROLE_STUDENT = 0;
    public static final int ROLE_TEACHER = 1;
    private View studentContainer;
    private View teacherContainer;
    private View roleContainer;
    private TextView roleText;
    private ImageView mineNewIcon;

    /**
     * 本次启动仅自动加载一次数据，每次进入时不自动刷新。
     */
    private boolean firstResume = true;

    /**
     * Reads the cached Invitation by key. The fragment uses its own simple class name, which is
     * the same key loadUserData passes to InvitationModel.loadData.
     */
    private Invitation getInvitation(String eventKey) {
        return InvitationModel.getInstance().getInvitation(eventKey);
    }

    /**
     * Writes only when the new total differs from the cached count, so an unchanged total leaves
     * the label as refreshUserInfo or onResume set it. For example, a cached count of 2 and a new
     * total of 3 stores 3 and shows the formatted 3, and a new total of 0 replacing 2 stores 0 and
     * blanks the label.
     */
    private void updateTicketCount(int totleTicketCount) {
        if (totleTicketCount != SignInUser.getInstance().getUserTicketCount()) {
            SignInUser.getInstance().setUserTicketCount(totleTicketCount);
            if (totleTicketCount > 0) {
                ticketItem.setRightText(String.format(getActivity().getString(R.string.mylexuefragment_my_ticket_count_format), totleTicketCount));
            } else {
                ticketItem.setRightText("");
            }
        }
    }

    /**
     * Must run before any other method touches the views, because every field used later is bound
     * here. EventBus registration is the last real step, so event handlers only run once all views
     * exist.
     */
    private void initViews(View rootView) {
        tabBar = (TabBar) rootView.findViewById(R.id.mylexuefragment_tab_bar);
        // Tab selection is delegated to the static MainActivity.instance, so that activity must
        // already exist when this view is built.
        tabBar.setTabSelectedListener(MainActivity.instance);
        guideCoverContainer = rootView.findViewById(R.id.mylexuefragment_guide_cover_container);
        nicknameText = (TextView) rootView.findViewById(R.id.mylexuefragment_user_nikename);
        headerImage = (CircularImage) rootView.findViewById(R.id.mylexuefragment_user_header_img);

        genderIcon = (ImageView) rootView.findViewById(R.id.mylexuefragment_user_gender_icon_img);
        coinGoldText = (TextView) rootView.findViewById(R.id.mylexue_wealth_text);
        diamondText = (TextView) rootView.findViewById(R.id.mylexue_wallet_diamond_count_text);

        mineNewIcon = (ImageView) rootView.findViewById(R.id.mylexuefragment_mine_new_icon);
        inviteContainer = rootView.findViewById(R.id.mylexuefragment_invite_container);
        invitedfriendItem = (LeftRightView) rootView.findViewById(R.id.mylexuefragment_invite_friend);
        // The invite row's right-hand text view, which receives the invited-count text in
        // onEvent(LoadDataCompletedEvent).
        inviteCountText = invitedfriendItem.getRightTextView();
        lorrorexIdText = (TextView) rootView.findViewById(R.id.mylexuefragment_user_lorrorex_id);
        editMoodIcon = (ImageView) rootView.findViewById(R.id.mylexuefragment_teacher_editmood_icon);

        roleText = (TextView) rootView.findViewById(R.id.mylexuefragment_user_role_text);
        roleContainer = rootView.findViewById(R.id.mylexuefragment_user_role_container);
        userInfoContainer = rootView.findViewById(R.id.mylexuefragment_userinfo_container);

        ticketItem = (LeftRightView) rootView.findViewById(R.id.mylexuefragment_ticket_item);
        teacherFansItem = (LeftRightView) rootView.findViewById(R.id.mylexuefragment_teacher_fans_list_item);
        teacherVideoItem = (LeftRightView) rootView.findViewById(R.id.mylexuefragment_teacher_video_list_item);
        onlineFansItem = (LeftRightView) rootView.findViewById(R.id.mylexuefragment_teacher_fans_online_list_item);
        todayMessageItem = (LeftRightView) rootView.findViewById(R.id.mylexuefragment_teacher_today_message_count_item);

        // These two statistic rows have their image hidden, while the other LeftRightView rows
        // keep theirs.
        todayMessageItem.setImageVisibility(View.GONE);
        onlineFansItem.setImageVisibility(View.GONE);

        photosItem = (LeftRightView) rootView.findViewById(R.id.mylexuefragment_teacher_photos_item);


        giftListView = (TeacherSummaryInfoGiftView) rootView.findViewById(R.id.mylexuefragment_teacher_giftlist_layout_container);

        studentContainer = rootView.findViewById(R.id.student_content_container);
        teacherContainer = rootView.findViewById(R.id.teacher_content_container);

        settingIcon = rootView.findViewById(R.id.mylexuefragment_setting_icon);

        invitePrefs = getHostActivity().getSharedPreferences(INVITE_PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to false, so on a fresh install the new-badge shows until the invite row has
        // been clicked once.
        isInvited = invitePrefs.getBoolean("isInvited", false);

        if (!isInvited) {
            mineNewIcon.setVisibility(View.VISIBLE);
        } else {
            mineNewIcon.setVisibility(View.GONE);
        }

        headerImage.setOnClickListener(this);
        // The header background comes from entry data cached in HomeCoursesModel. If any link in
        // entryData, pageStyleItem or the background image is null, the bundled mine_bg drawable
        // is used instead. onEvent(LoadEntryCompletedEvent) repeats this same logic when cached
        // entry data arrives later.
        EntryData entryData = HomeCoursesModel.getInstance().getEntryData();
        if (entryData != null && entryData.getPageStyleItem() != null &&
                entryData.getPageStyleItem().user_home_background_image != null) {
            ImageLoader.getInstance().loadImage(entryData.getPageStyleItem().user_home_background_image.url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // A failed download falls back to the bundled background, so the header is
                    // never left without one.
                    userInfoContainer.setBackgroundResource(R.drawable.mine_bg);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    //更新背景
                    if (bitmap != null && MyLorrorexFragment.this.isAdded()) {
                        // setBackground exists from API 16. Older devices use the deprecated
                        // setBackgroundDrawable with the same drawable.
                        if (Build.VERSION.SDK_INT > 15) {
                            userInfoContainer.setBackground(new BitmapDrawable(getResources(), bitmap));
                        } else {
                            userInfoContainer.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                        }
                    } else {
                        userInfoContainer.setBackgroundResource(R.drawable.mine_bg);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            userInfoContainer.setBackgroundResource(R.drawable.mine_bg);
        }

        //我的任务
        rootView.findViewById(R.id.mytask_item_parent).setOnClickListener(this);

        //分享应用
        rootView.findViewById(R.id.mylexue_shared_btn).setOnClickListener(this);
        //设置
        rootView.findViewById(R.id.mylexue_setting_parent).setOnClickListener(this);

        // my wealth
        rootView.findViewById(R.id.mylexue_mywealth_container).setOnClickListener(this);
        // The wallet and wealth areas share this listener. onClick tells them apart by view id and
        // sends them to different screens.
        rootView.findViewById(R.id.mylexue_wallet_money_container).setOnClickListener(this);


        //邀请好友
        rootView.findViewById(R.id.mylexuefragment_invite_friend_container).setOnClickListener(this);
        // account
        rootView.findViewById(R.id.account_item_parent).setOnClickListener(this);

        // teacher
        rootView.findViewById(R.id.teacher_item_parent).setOnClickListener(this);

        // focus item
        rootView.findViewById(R.id.my_foucs_courser_item_parent).setOnClickListener(this);

        // Tapping anywhere in the user info header opens the profile screen, which is the same
        // target as the avatar.
        rootView.findViewById(R.id.mylexuefragment_userinfo_container).setOnClickListener(this);
        //讲师任务
        rootView.findViewById(R.id.my_teacher_task_item_parent).setOnClickListener(this);

        rootView.findViewById(R.id.my_courser_item_parent).setOnClickListener(this);
        rootView.findViewById(R.id.teacher_fans_list_item_parent).setOnClickListener(this);
        rootView.findViewById(R.id.teacher_video_list_item_parent).setOnClickListener(this);
        //聊天室
        rootView.findViewById(R.id.teacher_chatroom_item_parent).setOnClickListener(this);
        //相册
        photosItem.setOnClickListener(this);
        //用户介绍
        rootView.findViewById(R.id.mylexuefragment_user_desc_container).setOnClickListener(this);
        // 我的订单
        rootView.findViewById(R.id.my_order_item_parent).setOnClickListener(this);
        // 学习中心
        rootView.findViewById(R.id.mystudy_center_item_parent).setOnClickListener(this);
        // 优惠券
        rootView.findViewById(R.id.my_ticket_item_parent).setOnClickListener(this);

        // 意见反馈
        feedbackItem = rootView.findViewById(R.id.feedback_item_parent);
        feedbackItem.setOnClickListener(this);

        // Paints the header from cached SignInUser values before any network call, and passes true
        // so the avatar image is loaded as well.
        refreshUserInfo(SignInUser.getInstance(), true);

        // Paired with the unregister call in onDestroyView. Registering again without that call
        // would make EventBus reject the second registration.
        EventBus.getDefault().register(this);
        // Keeps the tab bar drawn above the views it overlaps in the layout, such as the guide
        // cover.
        tabBar.bringToFront();
    }

    /**
     * Name, coin count, sex and role come from the signInUser argument, while sign-in state,
     * tickets, diamonds, avatar URL and teacher status come from the singleton. Every caller shown
     * passes SignInUser.getInstance(), so the two sources agree. When signed out, every header
     * field is reset to a default.
     */
    private void refreshUserInfo(SignInUser signInUser, boolean refreshIcon) {
        //签名或用户编号
        updateSignText();

        // Both a non-null argument and a signed-in singleton are required. Otherwise the defaults
        // branch below runs.
        if (signInUser != null && SignInUser.getInstance().isSignIn()) {
            //昵称
            nicknameText.setText(TextUtils.isEmpty(signInUser.getUserName()) ? getResources().getString(R.string.defult_user_name) : signInUser.getUserName());
            //金币
            coinGoldText.setText(String.valueOf(signInUser.getUserCoinGold()));
            // 控制票券数量的显示
            if (SignInUser.getInstance().getUserTicketCount() > 0) {
                // Counts above zero are shown through the format string, and zero or less shows
                // nothing.
                ticketItem.setRightText(String.format(getActivity().getString(R.string.mylexuefragment_my_ticket_count_format), SignInUser.getInstance().getUserTicketCount()));
            } else {
                ticketItem.setRightText("");
            }

            //钻石
            if (diamondText != null) {
                // Reads getUserWalletDiamondNum. updateDiamondBalance stores into
                // setUserDiamondBalance and writes this view itself, so the two paths use
                // different SignInUser fields.
                diamondText.setText("" + SignInUser.getInstance().getUserWalletDiamondNum());
            }

            //头像
            if (refreshIcon) {
                // The helper receives two fallback resources, one for a missing avatar and one
                // chosen by sex, for use when the URL cannot be shown.
                ImageLoaderHelper.getInstance().displayImage(headerImage, SignInUser.getInstance().getUserIconUrl(), CourserUtils.getNoAvatarRes(), CourserUtils.getDefaultAvatarBySex());
            }

            //性别
            int sexRes = R.drawable.sex_unknow_icon;
            // Any other code keeps the unknown sex icon.
            switch (signInUser.getUserSex()) {
                case UserProfile.SEX_MALE:
                    sexRes = R.drawable.sex_boy_icon;
                    break;
                case UserProfile.SEX_FEMALE:
                    sexRes = R.drawable.sex_girl_icon;
                    break;
            }

            //身份标签
            int userRole = signInUser.getRole();
            // Only the admin role shows the admin label. Student and teacher roles hide it.
            switch (userRole) {
                case UserProfile.CHAT_USER_ROLE_ADMIN:
                    roleText.setText(R.string.chatroom_admin);
                    roleContainer.setVisibility(View.VISIBLE);
                    break;
                default:
                    roleContainer.setVisibility(View.GONE);
            }

            //性别图标
            genderIcon.setImageResource(sexRes);

            //讲师数据统计
            if (SignInUser.getInstance().isTeacher()) {
                updateTeacherStats();
            }
        } else {
            nicknameText.setText(R.string.defult_user_name);
            coinGoldText.setText("0");
            diamondText.setText("0");
            genderIcon.setImageResource(R.drawable.sex_unknow_icon);
            lorrorexIdText.setText("");
            roleContainer.setVisibility(View.GONE);
            ticketItem.setRightText("");
            // The signed-out avatar is a fixed default resource chosen by CourserUtils, with no
            // image download.
            int defaultAvatarRes = CourserUtils.getDefaultAvatarRes(0);
            headerImage.setImageResource(defaultAvatarRes);
        }
    }

    /**
     * 与讲师聊天
     */
    private void startTeacherChat(Teacher teacher) {
        // A null teacher does nothing. The checks run in this order: network first, then sign-in,
        // and only then does the chat open, so an offline tap only shows the error toast.
        if (teacher != null) {
            if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                ToastUtil.getInstance().show(getActivity(), R.string.no_internet_available, ToastUtil.ToastType.ERROR);
            } else if (!SignInUser.getInstance().isSignIn()) {
                //未登录
                ActivityNavigator.openLoginHome(getActivity());
            } else {
                //已登录
                CourserApplication.getAppDelegate().onEvent("ChattingTeacher");
                // A subject name is stored in GlobalData just before navigation. An empty name
                // leaves whatever ChatRoomInfo GlobalData already held.
                if (!TextUtils.isEmpty(teacher.teacher_subject_name)) {
                    ChatRoomInfo chatRoomInfo = new ChatRoomInfo();
                    chatRoomInfo.subject_name = teacher.teacher_subject_name;
                    GlobalData.getInstance().setChatRoomInfo(chatRoomInfo);
                }
                ActivityNavigator.openChatRoom(getActivity(), teacher.chat_room_id);
            }
        }
    }

    /**
     * 更新钻石数量
     */
    private void updateDiamondBalance(int diamondBalance) {
        // Like the coin and ticket updates, this writes only when the value changed, then stores
        // it in SignInUser and updates the view if it is bound.
        if (diamondBalance != SignInUser.getInstance().getUserDiamondBalance()) {
            SignInUser.getInstance().setUserDiamondBalance(diamondBalance);
            if (diamondText != null) {
                diamondText.setText(String.valueOf(diamondBalance));
            }
        }
    }

    private void updateCoinGold(int coinGold) {
        // For example, a cached 50 and a server value of 80 stores 80 and shows "80", while a
        // server value equal to the cache changes nothing.
        if (coinGold != SignInUser.getInstance().getUserCoinGold()) {
            SignInUser.getInstance().setUserCoinGold(coinGold);
            if (coinGoldText != null) {
                coinGoldText.setText(String.valueOf(coinGold));
            }
        }
    }

    private void setTeacherRoleEventKey() {
        // Gives the teacher role model the key that onEvent(LoadDataCompletedEvent) compares
        // incoming event keys against. onCreateView calls this before the first onResume load.
        TeacherRoleMainModel.getInstance().setEventKey(getTeacherRoleEventKey());
    }

    private String getTeacherRoleEventKey() {
        // The key is the model class's simple name, so it cannot collide with this fragment's own
        // key.
        return TeacherRoleMainModel.class.getSimpleName();
    }

    private String getTeacherId() {
        // Returns an empty string when there is no cached teacher role or it has no id. The result
        // is used only as the third key comparison in onEvent(LoadDataCompletedEvent).
        TeacherRole teacherRole = TeacherRoleMainModel.getInstance().getTeacher();
        if (teacherRole != null && teacherRole.teacher_id != null) {
            return teacherRole.teacher_id;
        } else {
            return "";
        }
    }

    /**
     * 按角色切换显示内容
     */
    private void updateRoleVisibility() {
        // Teachers get the teacher container, with feedback and the guide cover hidden. Students
        // and signed-out users get the student container and feedback. This method never shows the
        // guide cover, which is left to updateGuideCover.
        if (SignInUser.getInstance().isSignIn()) {
            if (SignInUser.getInstance().getRole() == ROLE_TEACHER) {
                studentContainer.setVisibility(View.GONE);
                teacherContainer.setVisibility(View.VISIBLE);
                feedbackItem.setVisibility(View.GONE);
                guideCoverContainer.setVisibility(View.GONE);
            } else {
                studentContainer.setVisibility(View.VISIBLE);
                teacherContainer.setVisibility(View.GONE);
                feedbackItem.setVisibility(View.VISIBLE);
            }
        } else {
            studentContainer.setVisibility(View.VISIBLE);
            teacherContainer.setVisibility(View.GONE);
            feedbackItem.setVisibility(View.VISIBLE);
        }
    }

    private void loadUserData() {
        // Does nothing when signed out. Otherwise the invitation is loaded for every role, then
        // either the teacher role data or the three balances.
        if (SignInUser.getInstance().isSignIn()) {
            InvitationModel.getInstance().loadData(MyLorrorexFragment.class.getSimpleName());

            //判断角色
            if (SignInUser.getInstance().getRole() == ROLE_TEACHER) {
                //加载讲师接口
                TeacherRoleMainModel.getInstance().loadData();
            } else {
                //加载钻石、金币和优惠券
                loadDiamondBalance();
                // The three balance calls are independent and each is skipped on its own if its
                // previous request is still pending.
                loadCoinGoldBalance();
                loadTicketBalance();
            }
        }
    }

    /**
     * 加载优惠卷
     */
    private void loadTicketBalance() {
        // Queues a GET for coupon balances. On success, ticket_balance is summed over all returned
        // tickets and passed to updateTicketCount. For example, balances of 1, 0 and 2 give 3, and
        // an empty list gives 0.
        if (SignInUser.getInstance().isSignIn()) {
            if (!isTicketLoading) {
                isTicketLoading = true;
                Response.Listener<TicketBalanceData> responseListener = new Response.Listener<TicketBalanceData>() {
                    @Override
                    public void onResponse(TicketBalanceData ticketBalanceData) {
                        // The flag is cleared before the lifecycle check, so a response that
                        // arrives after the host activity finishes still unblocks the next load.
                        isTicketLoading = false;
                        // The response is dropped when there is no host activity or it is
                        // finishing, so no views or toasts are touched for a closing screen.
                        if (MyLorrorexFragment.this != null && getHostActivity() != null && !getHostActivity().isFinishing()) {
                            if (ticketBalanceData != null) {
                                // A failed status goes to CommonResponseHandler with the server's
                                // status and error info, and the cached count stays as it was.
                                if (ticketBalanceData.isSeccuss()) {
                                    int totleTicketCount = 0;
                                    for (int i = 0; i < ticketBalanceData.tickets.size(); i++) {
                                        totleTicketCount += ticketBalanceData.tickets.get(i).ticket_balance;
                                    }
                                    updateTicketCount(totleTicketCount);
                                } else {
                                    CommonResponseHandler.handleCommonStatus(getHostActivity(), ticketBalanceData.getStatus(), ticketBalanceData.getErrorInfo());
                                }
                            }
                        }
                    }
                };

                //错误监听
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network error only clears the guard, so the label keeps its previous
                        // value and the next loadUserData retries.
                        isTicketLoading = false;
                    }
                };


                // The session id is formatted into the ApiUrls pattern, so the request depends on
                // the current session.
                String url = String.format(ApiUrls.payTicketBalanceUrl, SignInUser.getInstance().getSessionId());
                GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, url, TicketBalanceData.class, null, responseListener, errorListener);
                RequestManager.add(gsonRequest, this);
            }
        }
    }

    /**
     * 加载金币
     */
    private void loadCoinGoldBalance() {
        // Works like loadTicketBalance. A successful response passes coin_gold to updateCoinGold.
        if (SignInUser.getInstance().isSignIn()) {
            if (!isCoinGoldLoading) {
                isCoinGoldLoading = true;
                Response.Listener<CoinGoldBalanceData> responseListener = new Response.Listener<CoinGoldBalanceData>() {
                    @Override
                    public void onResponse(CoinGoldBalanceData balanceData) {
                        // Cleared first for the same reason as in the ticket listener: a late
                        // response must still unblock later loads.
                        isCoinGoldLoading = false;
                        if (MyLorrorexFragment.this != null && getHostActivity() != null && !getHostActivity().isFinishing()) {
                            if (balanceData != null) {
                                if (balanceData.isSeccuss()) {
                                    updateCoinGold(balanceData.coin_gold);
                                } else {
                                    CommonResponseHandler.handleCommonStatus(getHostActivity(), balanceData.getStatus(), balanceData.getErrorInfo());
                                }
                            }
                        }
                    }
                };

                //错误监听
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        isCoinGoldLoading = false;
                    }
                };

                // The session id is formatted into the balance URL pattern for the coin request.
                String url = String.format(ApiUrls.balanceUrl, SignInUser.getInstance().getSessionId());
                GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, url, CoinGoldBalanceData.class, null, responseListener, errorListener);
                RequestManager.add(gsonRequest, this);
            }
        }
    }

    /**
     * 加载钻石余额
     */
    private void loadDiamondBalance() {
        // Works like the other balance loads. A successful response passes diamond_balance to
        // updateDiamondBalance.
        if (SignInUser.getInstance().isSignIn()) {
            if (!isDiamondLoading) {
                isDiamondLoading = true;
                Response.Listener<PayBalanceData> responseListener = new Response.Listener<PayBalanceData>() {
                    @Override
                    public void onResponse(PayBalanceData balanceData) {
                        isDiamondLoading = false;
                        if (MyLorrorexFragment.this != null && getHostActivity() != null && !getHostActivity().isFinishing()) {
                            if (balanceData != null) {
                                if (balanceData.isSeccuss()) {
                                    updateDiamondBalance(balanceData.diamond_balance);
                                } else {
                                    CommonResponseHandler.handleCommonStatus(getHostActivity(), balanceData.getStatus(), balanceData.getErrorInfo());
                                }
                            }
                        }
                    }
                };

                //错误监听
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        isDiamondLoading = false;
                    }
                };

                // The session id is formatted into the pay balance URL pattern for the diamond
                // request.
                String url = String.format(ApiUrls.payBalanceUrl, SignInUser.getInstance().getSessionId());
                GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, url, PayBalanceData.class, null, responseListener, errorListener);
                RequestManager.add(gsonRequest, this);
            }
        }
    }

    private void updateSignText() {
        // Teachers see their signature, or a tip when it is empty, plus the edit icon. Everyone
        // else sees the display uid through a format string, or a blank line when it is empty.
        if (SignInUser.getInstance().isTeacher()) {
            editMoodIcon.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(SignInUser.getInstance().getUserSign())) {
                lorrorexIdText.setText(R.string.user_edit_mood_empty_tip);
            } else {
                lorrorexIdText.setText(SignInUser.getInstance().getUserSign());
            }
        } else {
            editMoodIcon.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(SignInUser.getInstance().getDisplayUid())) {
                lorrorexIdText.setText(String.format(getString(R.string.mylexuefragment_display_uid), SignInUser.getInstance().getDisplayUid()));
            } else {
                lorrorexIdText.setText("");
            }
        }
    }

    private void updateTeacherStats() {
        // Runs only for role 1, which makes it safe to call from refreshUserInfo for any teacher
        // flag.
        if (SignInUser.getInstance().getRole() == ROLE_TEACHER) {
            int displayFansCount = 0;
            int videoPlayTimes = 0;
            int online_users_in_chat = 0;
            int message_count = 0;
            int itemsCount = 0;
            List<GiftData> displayGiftList = new ArrayList<>();
            TeacherRole teacherRole = TeacherRoleMainModel.getInstance().getTeacher();
            if (teacherRole != null) {
                displayFansCount = teacherRole.display_fans_count;
                videoPlayTimes = teacherRole.video_play_times;
                online_users_in_chat = teacherRole.online_users_in_chat;
                message_count = teacherRole.message_count;
                // The photo total is copied into SignInUser and the label reads it back from
                // there. When no teacher role is cached, the last stored total is shown.
                SignInUser.getInstance().setUserPhotoTotal(teacherRole.photo_total);


                displayGiftList = teacherRole.gifts;
                itemsCount = teacherRole.gift_num;
            }


            // The gift view receives both the list and gift_num, so the count shown can differ
            // from the list length.
            giftListView.setGifts(displayGiftList, itemsCount);
            photosItem.setRightText(String.format(getActivity().getString(R.string.mylexuefragment_photos_count_tip), SignInUser.getInstance().getUserPhotoTotal()));
            // Each count goes through CourserUtils.formatCount before formatting. The online-fans
            // row reuses the fans format string.
            teacherFansItem.setRightText(String.format(getActivity().getString(R.string.mylexuefragment_fans_count_format), CourserUtils.formatCount(displayFansCount)));
            teacherVideoItem.setRightText(String.format(getActivity().getString(R.string.course_main_info_watch_count_format), CourserUtils.formatCount(videoPlayTimes)));
            onlineFansItem.setRightText(String.format(getActivity().getString(R.string.mylexuefragment_fans_count_format), CourserUtils.formatCount(online_users_in_chat)));
            todayMessageItem.setRightText(String.format(getActivity().getString(R.string.mylexuefragment_today_message_count_format), CourserUtils.formatCount(message_count)));
        }
    }

    private void checkProfileGuide() {
        // The prompt needs all of the following: a host activity, a signed-in non-teacher, and a
        // profile that is not flagged complete. After that, CommonPrefs decides per user id
        // whether to prompt again.
        if (getHostActivity() != null && SignInUser.getInstance().isSignIn() &&
                !SignInUser.getInstance().isTeacher() &&
                !SignInUser.getInstance().getUserProfile().all_profile) {
            if (CommonPrefs.getInstance(getHostActivity()).shouldPrompt(SignInUser.getInstance().getUserId(), CommonPrefs.SignInType.USER_DATA)) {
                DialogUtils.showCompleteDialog(getHostActivity(), new DialogUtils.ActionCallback() {
                    @Override
                    public void onAction() {
                        ActivityNavigator.openMyInfo(getHostActivity());
                    }
                });
            }
        }
    }

    /**
     * 进入学习中心
     */
    private void openStudyCenter() {
        // Signed-out users are sent to login instead, with no analytics event.
        if (SignInUser.getInstance().isSignIn()) {
            CourserApplication.getAppDelegate().onEvent("StudyCenter");
            ActivityNavigator.openStudyCenter(getActivity());
        } else {
            ActivityNavigator.openLoginHome(getActivity());
        }
    }

    /**
     * 更新引导遮罩，点击后关闭并保存状态
     */
    public void updateGuideCover() {
        // Called on every onResume. It does nothing before the views are bound. The cover shows
        // only when the preference is enabled and the user is not a teacher, and tapping it hides
        // it and stores false, so it never returns.
        if (guideCoverContainer != null) {
            if (CommonPrefs.getInstance(getHostActivity()).isGuideCoverEnabled() && !SignInUser.getInstance().isTeacher()) {
                guideCoverContainer.setVisibility(View.VISIBLE);
                guideCoverContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        guideCoverContainer.setVisibility(View.GONE);
                        CommonPrefs.getInstance(getHostActivity()).setGuideCoverEnabled(false);
                    }
                });
            } else {
                guideCoverContainer.setVisibility(View.GONE);
            }
        }
    }

    public String getFragmentKey() {
        // Equals the invitation key used in loadUserData, so invitation completion events match
        // this key.
        return MyLorrorexFragment.class.getSimpleName();
    }

    @Override
    public boolean handleBackKey() {
        return super.handleBackKey();
    }

    @Override
    public void onClick(View v) {
        // Any tap on any registered view while signed out goes to login. The per-view actions
        // below assume a signed-in user.
        if (!SignInUser.getInstance().isSignIn()) {
            ActivityNavigator.openLoginHome(hostActivity);
        } else {
            switch (v.getId()) {
                case R.id.mylexuefragment_userinfo_container:
                case R.id.mylexuefragment_user_header_img:
                    ActivityNavigator.openMyInfo(getHostActivity());
                    break;
                case R.id.mylexue_shared_btn:
                    // The check stops a second dialog from stacking over one that is already
                    // showing. The same icon bitmap is kept in GlobalData and wrapped as the share
                    // thumbnail.
                    if (shareDialog == null || !shareDialog.isShowing()) {
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_app);
                        UMImage thumbImage = new UMImage(getHostActivity(), icon);
                        GlobalData.getInstance().setSharedBitmap(icon);
                        shareDialog = DialogUtils.showSharedDialog(getHostActivity(),
                                getString(R.string.mylexueactivity_share_app_title),
                                getString(R.string.mylexueactivity_share_slogan),
                                "http://app.example",
                                thumbImage,
                                null, CustomSharedView.ShareKind.app);
                        shareDialog.show();
                    }
                    break;
                case R.id.mylexue_setting_parent:
                    CourserApplication.getAppDelegate().onEvent("Set");
                    Intent intent = new Intent(getHostActivity(), RegisterAndLoginActivity.class);
                    // The settings screen is reached through RegisterAndLoginActivity, selected by
                    // the "typeKey" extra.
                    intent.putExtra("typeKey", 6);
                    startActivity(intent);
                    break;
                case R.id.mylexue_wallet_money_container:
                    ActivityNavigator.openMyWalletLogin(getHostActivity());
                    CourserApplication.getAppDelegate().onEvent("MyLeDiamond");
                    break;

                case R.id.mylexue_mywealth_container:
                    ActivityNavigator.openMyWealth(getHostActivity());
                    break;
                case R.id.mylexuefragment_user_desc_container:

                    if (SignInUser.getInstance().isTeacher()) {
                        ActivityNavigator.openEditMood(getHostActivity(), SignInUser.getInstance().getUserSign());
                    } else {
                        ActivityNavigator.openMyInfo(getHostActivity());
                    }
                    break;
                case R.id.my_foucs_courser_item_parent:
                    ActivityNavigator.openFansVideoLogin(getHostActivity());
                    break;
                case R.id.teacher_item_parent:
                    ActivityNavigator.openFansTeacherLogin(getHostActivity());
                    break;
                case R.id.account_item_parent:
                    ActivityNavigator.openAccountSafe(getHostActivity());
                    break;
                case R.id.mylexuefragment_invite_friend_container:
                    // The badge is hidden and the flag written synchronously with commit before
                    // the web view opens. inviteUrl and couponUrl are null if the invitation has
                    // not loaded yet.
                    mineNewIcon.setVisibility(View.GONE);
                    final SharedPreferences settings = getHostActivity().getSharedPreferences(INVITE_PREFS_NAME, Context.MODE_PRIVATE);
                    settings.edit().putBoolean("isInvited", true).commit();

                    Intent inviteIntent = new Intent(getHostActivity(), InvitedWebViewActivity.class);
                    inviteIntent.putExtra("BUNDLE_CUSTOM_WEBKIT_URL", inviteUrl);
                    inviteIntent.putExtra(COUPON_URL_KEY, couponUrl);
                    startActivity(inviteIntent);
                    CourserApplication.getAppDelegate().onEvent("InviteFriend");
                    break;
                case R.id.my_order_item_parent:
                    CourserApplication.getAppDelegate().onEvent("MyOrder");
                    ActivityNavigator.openMyOrderList(getHostActivity());
                    break;

                case R.id.my_courser_item_parent:
                    CourserApplication.getAppDelegate().onEvent("MyVideo");
                    ActivityNavigator.openMyVideo(getContext());
                    break;
                case R.id.mystudy_center_item_parent:
                    openStudyCenter();
                    break;
                case R.id.my_ticket_item_parent:
                    CourserApplication.getAppDelegate().onEvent("MyCoupon");
                    ActivityNavigator.openMyTicketList(getHostActivity());
                    break;


                //我的任务
                case R.id.my_teacher_task_item_parent:
                // The teacher and student task rows open the same task screen.
                case R.id.mytask_item_parent:
                    ActivityNavigator.openMyTaskLogin(getHostActivity());
                    break;
                // Non-teachers get no action from the photos row.
                case R.id.mylexuefragment_teacher_photos_item:
                    //相册
                    if (SignInUser.getInstance().isTeacher()) {
                        ActivityNavigator.openUserPhotos(getHostActivity());
                    }
                    break;
                case R.id.teacher_fans_list_item_parent:
                    //讲师粉丝列表
                    TeacherRole teacherRole = TeacherRoleMainModel.getInstance().getTeacher();
                    // Opens the fans list only once the teacher role with an id has loaded. Until
                    // then the tap does nothing.
                    if (teacherRole != null && teacherRole.teacher_id != null) {
                        Intent fansListIntent = new Intent(getActivity(), TeacherFansListActivity.class);
                        fansListIntent.putExtra("jumpFromTeacherRole", true);
                        startActivity(fansListIntent);
                    }
                    break;
                case R.id.teacher_video_list_item_parent:
                    //讲师视频列表
                    TeacherRole teacherRoleForTeacherVideo = TeacherRoleMainModel.getInstance().getTeacher();
                    // The id is stored as a string and parsed to an int for the extra.
                    if (teacherRoleForTeacherVideo != null && teacherRoleForTeacherVideo.teacher_id != null) {
                        Intent teacherVideoIntent = new Intent(getActivity(), TeacherVideoListActivity.class);
                        teacherVideoIntent.putExtra("jumpFromTeacherRole", true);
                        // The list screen closes at once without a teacher id.
                        teacherVideoIntent.putExtra("teacherId", Integer.valueOf(teacherRoleForTeacherVideo.teacher_id));
                        startActivity(teacherVideoIntent);
                    }
                    break;
                case R.id.teacher_chatroom_item_parent:
                    //与讲师聊天
                    TeacherRole teacherForTeacherChatRoom = TeacherRoleMainModel.getInstance().getTeacher();
                    // If TeacherMainModel already holds this teacher, the chat opens. Otherwise
                    // this tap only starts loading the teacher, and the user must tap again after
                    // the load completes.
                    if (teacherForTeacherChatRoom != null && teacherForTeacherChatRoom.teacher_id != null) {
                        int teacherIdForTeacherChatRoom = Integer.valueOf(teacherForTeacherChatRoom.teacher_id);
                        Teacher chatRoomTeacher = TeacherMainModel.getInstance().getTeacher(teacherIdForTeacherChatRoom);
                        if (chatRoomTeacher != null) {
                            startTeacherChat(chatRoomTeacher);
                        } else {
                            //尝试加载讲师数据
                            TeacherMainModel.getInstance().loadData(teacherForTeacherChatRoom.teacher_id);
                        }

                    }
                    break;
                case R.id.feedback_item_parent:
                    //意见反馈
                    ActivityNavigator.openFeedback(getHostActivity());
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the root's layout params from XML are not applied.
        View rootView = inflater.inflate(R.layout.fragment_mylexue_mylexuefragment, null);
        // The order matters: views must be bound before updateRoleVisibility uses them, and the
        // teacher role key must be set before the first onResume can start a teacher load.
        initViews(rootView);
        updateRoleVisibility();
        setTeacherRoleEventKey();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unregistering, no handler can touch this fragment's destroyed views.
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(LoadEntryCompletedEvent event) {
        // Only cache-sourced entry loads refresh the background. The work is posted to the main
        // handler, so views are touched on the UI thread whatever thread posted the event.
        if (event != null && event.type == LoadDataType.LoadFromCache) {
            //更新背景
            CourserApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    EntryData entryData = HomeCoursesModel.getInstance().getEntryData();
                    if (entryData != null && entryData.getPageStyleItem() != null &&
                            entryData.getPageStyleItem().user_home_background_image != null) {
                        ImageLoader.getInstance().loadImage(entryData.getPageStyleItem().user_home_background_image.url, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                userInfoContainer.setBackgroundResource(R.drawable.mine_bg);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                                //更新背景
                                if (bitmap != null && MyLorrorexFragment.this.isAdded()) {
                                    if (Build.VERSION.SDK_INT > 15) {
                                        userInfoContainer.setBackground(new BitmapDrawable(getResources(), bitmap));
                                    } else {
                                        userInfoContainer.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                                    }
                                } else {
                                    userInfoContainer.setBackgroundResource(R.drawable.mine_bg);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    } else {
                        userInfoContainer.setBackgroundResource(R.drawable.mine_bg);
                    }
                }
            });
        }
    }

    /**
     * 刷新用户数据
     *
     * @param event
     */
    public void onEvent(RefreshDataEvent event) {
        if (event != null) {
            if (MyLorrorexFragment.class.getSimpleName().equals(event.getEventKey()) ||
                    ProductPayActivity.class.getSimpleName().equals(event.getEventKey())) {
                loadUserData();
                coinGoldText.setText(String.valueOf(SignInUser.getInstance().getUserCoinGold()));
                if (diamondText != null) {
                    diamondText.setText("" + SignInUser.getInstance().getUserWalletDiamondNum());
                }

                if (SignInUser.getInstance().getUserTicketCount() > 0) {
                    ticketItem.setRightText(String.format(getActivity().getString(R.string.mylexuefragment_my_ticket_count_format), SignInUser.getInstance().getUserTicketCount()));
                } else {
                    ticketItem.setRightText("");
                }
                updateSignText();
            }
        }
    }


    public void onEvent(RegisterSuccessEvent event) {
        // Registration, sign-in and profile changes repaint the header with a fresh avatar and
        // re-pick the student or teacher layout.
        refreshUserInfo(SignInUser.getInstance(), true);
        updateRoleVisibility();
    }

    public void onEvent(SignInEvent event) {
        refreshUserInfo(SignInUser.getInstance(), true);
        updateRoleVisibility();
    }

    public void onEvent(SignOutEvent event) {
        // Skips the avatar reload. Once signed out, refreshUserInfo takes its defaults branch and
        // sets the default avatar anyway.
        refreshUserInfo(SignInUser.getInstance(), false);
        updateRoleVisibility();
    }

    public void onEvent(UserProfileEvent event) {
        refreshUserInfo(SignInUser.getInstance(), true);
        updateRoleVisibility();
    }

    public void onEvent(LoadDataCompletedEvent event) {
        // Dispatches by key: this fragment's key handles the invitation, the teacher role model
        // key handles teacher statistics, and a key equal to the teacher id is ignored.
        if (event != null && event.getEventKey() != null) {
            if (event.getEventKey().compareTo(getFragmentKey()) == 0) {
                Invitation invitation = getInvitation(MyLorrorexFragment.class.getSimpleName());
                // When handleCommonStatus returns true for the invitation's status, the cached
                // invitation is discarded through reset and the views are left unchanged.
                if (invitation != null && CommonResponseHandler.handleCommonStatus(getHostActivity(), invitation.getStatus(), invitation.getErrorInfo())) {
                    InvitationModel.reset();//重置
                } else if (invitation != null) {
                    // isOnline decides whether the whole invite section is shown.
                    boolean isMoney = invitation.isOnline();
                    inviteUrl = invitation.getInvite_url();
                    couponUrl = invitation.getCoupon_url();
                    int invitationCount = invitation.getInvited();
                    if (isMoney) {
                        inviteContainer.setVisibility(View.VISIBLE);
                    } else {
                        inviteContainer.setVisibility(View.GONE);
                    }
                    // Counts up to 30 are formatted into the text. For example, 12 shows the
                    // formatted 12, while 31 or more shows a fixed "more than thirty" string.
                    if (invitationCount <= 30) {
                        inviteCountText.setText(String.format(getString(R.string.mylexuefragment_invited_num), invitationCount));
                    } else {
                        inviteCountText.setText(getString(R.string.mylexuefragment_invited_thrity_more));
                    }

                    hideError();
                    GlobalData.getInstance().setInvitation(invitation);
                } else {
                    // A missing invitation switches the fragment to its no-data error view.
                    showError(BaseErrorView.ErrorType.NoData);
                }
            } else if (event.getEventKey().compareTo(getTeacherRoleEventKey()) == 0) {
                // Ignored unless the current user is in the teacher role, so a late teacher event
                // after a role change does not touch the views.
                if (SignInUser.getInstance().getRole() == ROLE_TEACHER) {
                    TeacherRole teacherRole = TeacherRoleMainModel.getInstance().getTeacher();
                    if (teacherRole != null && CommonResponseHandler.handleCommonStatus(getHostActivity(), teacherRole.getStatus(), teacherRole.getErrorInfo())) {
                        TeacherRoleMainModel.reset();//重置
                    } else {
                        // Also runs when teacherRole is null, which shows zeros and an empty gift
                        // list.
                        updateTeacherStats();
                        if(teacherRole!=null&& teacherRole.teacher_id!=null){
                            try {
                                // A non-numeric teacher_id throws here, and the catch just skips
                                // the teacher preload.
                                int teacherId =Integer.valueOf(teacherRole.teacher_id);
                                Teacher teacher = TeacherMainModel.getInstance().getTeacher(teacherId);
                                // Preloads the teacher record, so a later tap on the chat room row
                                // can open the chat directly.
                                if(teacher==null){
                                    TeacherMainModel.getInstance().loadData(teacherRole.teacher_id);
                                }
                            }catch (Exception ex){

                            }

                        }
                    }
                }
            } else if (event.getEventKey().compareTo(getTeacherId()) == 0) {

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //第一次启动加载
        if (firstResume) {
            firstResume = false;
            loadUserData();
        }

        if (SignInUser.getInstance().isSignIn()) {
            if (coinGoldText != null) {
                coinGoldText.setText(String.valueOf(SignInUser.getInstance().getUserCoinGold()));
            }

            if (diamondText != null) {
                diamondText.setText("" + SignInUser.getInstance().getUserWalletDiamondNum());
            }

            // 控制票券数量的显示
            if (SignInUser.getInstance().getUserTicketCount() > 0) {
                ticketItem.setRightText(String.format(getActivity().getString(R.string.mylexuefragment_my_ticket_count_format), SignInUser.getInstance().getUserTicketCount()));
            } else {
                ticketItem.setRightText("");
            }
        }

        // Runs for every user, so the cover reflects the current preference and teacher status on
        // each return to the tab.
        updateGuideCover();
    }
}
