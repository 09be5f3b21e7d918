/*
 * Shows the discover tab as a list of cards loaded through DiscoverCardModel under this class's
 * simple name, with an error view covering the content area while loading or after a failure.
 * onCreateView builds the views, starts the load and shows the loading state. The model's
 * completion and error events, delivered to the onEvent methods, then either fill the adapter or
 * pick an error type. Tapping a card routes on the prefix of its forward link to a chat room, the
 * cafe home, the shop or the live course list. Joining a chat room posts to
 * ApiUrls.chatPasswordUrl, and the reply decides whether the room opens or a dialog is shown.
 */
package com.lorrorex.courser.fragment.discover;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.adapter.discover.DiscoverCardAdapter;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.ClearNewPostMessageEvent;
import com.lorrorex.courser.bean.NewPostMessageEvent;
import com.lorrorex.courser.fragment.shared.ModelBaseFragment;
import com.lorrorex.courser.model.ChatRoomModel;
import com.lorrorex.courser.model.DiscoverCardModel;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.contact.CardData;
import com.lorrorex.courser.model.contact.ChatRoomInfo;
import com.lorrorex.courser.model.contact.DiscoverCard;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.TabBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.widget.CustomListView;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.xshchkt.R;

import java.util.HashMap;
import java.util.List;

/**
 * 发现页Fragment.
 */

public class DiscoverFragment extends ModelBaseFragment {

    /**
     * The skipFlag passed as the last argument to ActivityNavigator.openChatRoomWithFlag when a
     * chat room is entered from here or from MainActivity; ChatroomFragment checks for it.
     */
    public static final int CHAT_SKIP_FLAG = 1100;
    private TabBar tabBar;
    private CustomListView listView;
    private DiscoverCardAdapter adapter;
    /**
     * Keeps the list from the last Refresh event that was shown; the adapter receives the same
     * list.
     */
    private List<CardData> cardList;
    /**
     * 当前进入的卡片的标题
     */
    private String cardName;
    /**
     * The login spinner created by joinChatRoom. Both the response callback and the error callback
     * dismiss it if it is still showing.
     */
    private Dialog loadingDialog = null;

    /**
     * Returns null when no host activity is attached. Otherwise it returns full-size params inset
     * by the head bar height at the top and the tab bar height at the bottom, the same margins
     * setupViews computes.
     */
    protected ViewGroup.LayoutParams createLayoutParams() {
        RelativeLayout.LayoutParams contentLayoutParams = null;
        if (this.getHostActivity() != null) {
            contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            contentLayoutParams.topMargin = this.getHostActivity().getResources().getDimensionPixelSize(R.dimen.view_shared_headbar_height);
            contentLayoutParams.bottomMargin = this.getHostActivity().getResources().getDimensionPixelSize(R.dimen.view_shared_tabbar_height);
        }
        return contentLayoutParams;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_discover_discoverfragment, container, false);
        setupViews(root);

        // The load key equals the string getFragmentTag returns, and the onEvent handlers compare
        // against that string, so only loads started under this key are handled here.
        DiscoverCardModel.getInstance().loadData(DiscoverFragment.class.getSimpleName());

        // The loading state is shown right after the load starts; the completion or error event
        // later replaces it.
        showError(BaseErrorView.ErrorType.Loading);
        return root;
    }

    @Override
    protected void loadInitialData() {
        // Reloads under the same key, so the same onEvent handlers pick up the result.
        DiscoverCardModel.getInstance().loadData(DiscoverFragment.class.getSimpleName());
    }

    public String getFragmentTag() {
        return DiscoverFragment.class.getSimpleName();
    }

    private void setupViews(View root) {
        if (root != null) {
            // These margins keep the error view between the head bar and the tab bar.
            RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            contentLayoutParams.topMargin = root.getContext().getResources().getDimensionPixelSize(R.dimen.view_shared_headbar_height);
            contentLayoutParams.bottomMargin = root.getContext().getResources().getDimensionPixelSize(R.dimen.view_shared_tabbar_height);
            RelativeLayout contentLayout = (RelativeLayout) root.findViewById(R.id.discoverfragment_content_container);
            attachErrorView(contentLayout, contentLayoutParams);

            tabBar = (TabBar) root.findViewById(R.id.discoverfragment_tab_bar);
            // Tab selection is sent to the static MainActivity.instance, so that field has to be
            // set before these views are built.
            tabBar.setTabSelectedListener(MainActivity.instance);
            listView = (CustomListView) root.findViewById(R.id.discoverfragment_card_listview);
            adapter = new DiscoverCardAdapter(getHostActivity());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Items that are not CardData, including nulls, are ignored.
                    Object obj = parent.getAdapter().getItem(position);
                    if (obj != null && obj instanceof CardData) {
                        CardData card = (CardData) obj;
                        String forward = card.getForward();
                        // A card with a null or empty forward does nothing when tapped.
                        if (!TextUtils.isEmpty(forward)) {
                            // The prefixes are checked in this order. Any other non-empty forward
                            // falls through to the upgrade prompt.
                            if (forward.startsWith("lexuegaokao://chat")) {
                                if (SignInUser.getInstance().isSignIn()) {
                                    // cardName is stored before the join request because the
                                    // response callback copies it into GlobalData. A signed-out
                                    // user is sent to login instead.
                                    cardName = card.getCardName();
                                    openChatRoom(card.getForward());
                                } else {
                                    ActivityNavigator.openLoginHome(getHostActivity());
                                }
                            } else if (forward.startsWith("lexuegaokao://pub")) {
                                goToCafeHome();
                                // Opening the cafe clears the new-post state in MainActivity and
                                // hides the indicator on the card straight away, without waiting
                                // for a ClearNewPostMessageEvent.
                                MainActivity.instance.clearNewPostState();
                                updateNewPostIndicator(false, 0);
                            } else if (forward.startsWith("lexuegaokao://mall")) {
                                goToShop();
                            } else if (forward.startsWith("lexuegaokao://live")) {
                                CourserApplication.getAppDelegate().onEvent("LiveTwo");
                                ActivityNavigator.openLiveCourseList(getHostActivity());
                            } else {
                                DialogUtils.showCustomAlertWithNullCheck(getHostActivity(), null, "新版本才能体验，请尽快升级", null);
                            }
                        }
                    }
                }
            });
        }
        // Raised above the list and the error view so it stays drawn on top.
        tabBar.bringToFront();
    }

    private void goToCafeHome() {
        ActivityNavigator.openCafeHome(getActivity());
    }

    private void goToShop() {
        ActivityNavigator.openShop(getActivity());
    }

    /**
     * 打开聊天室.
     */
    private void openChatRoom(String url) {
        // Without a network the user sees a toast and no request is sent.
        if (!NetworkUtil.isNetworkAvailable(getHostActivity())) {
            ToastUtil.getInstance().showToast(getHostActivity(), R.string.no_internet_available, ToastUtil.ToastType.ERROR);
        } else {
            int roomId = parseRoomId(url);
            // parseRoomId returns -1 when it cannot parse a number, and then nothing happens. The
            // NightTalk event is logged only after a join request has been queued.
            if (roomId >= 0) {
                joinChatRoom(roomId);
                CourserApplication.getAppDelegate().onEvent("NightTalk");
            }
        }
    }

    private void updateNewPostIndicator(boolean needShow, int newPostNum) {
        // Does nothing until setupViews has created the adapter.
        if (adapter != null) {
            adapter.updateCafeHouseView(needShow, newPostNum);
        }
    }

    /**
     * 从DiscoverCardModel中查找卡片.
     *
     * @param cardKey 卡片的键.
     * @return 找到后的卡片
     */
    private DiscoverCard findCard(String cardKey) {
        return DiscoverCardModel.getInstance().getDiscoverCard(cardKey);
    }

    /**
     * 请求进入聊天室.
     */
    private void joinChatRoom(final int room) {
        // The spinner cannot be cancelled by a tap or the back key, so the user waits for the
        // reply. The null check covers the case where DialogManager returns no dialog.
        loadingDialog = DialogManager.getInstance(getHostActivity()).showLoading(true, "登入中...");
        if (loadingDialog != null) {
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        HashMap<String, String> parameters = new HashMap<String, String>();
        // uid is the signed-in user's chat name, rid is the parsed room id, and sid is the session
        // id.
        parameters.put("uid", SignInUser.getInstance().getChatName());
        parameters.put("rid", String.valueOf(room));
        parameters.put("sid", SignInUser.getInstance().getSessionId());
        GsonRequest<ChatRoomModel> request = new GsonRequest<ChatRoomModel>(Request.Method.POST, ApiUrls.chatPasswordUrl, ChatRoomModel.class, parameters, new Response.Listener<ChatRoomModel>() {
            @Override
            public void onResponse(ChatRoomModel model) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // handleCommonStatus looks at the status first. When it returns true it has dealt
                // with the reply, and only DialogManager's loading is dismissed here.
                if (model != null && CommonResponseHandler.handleCommonStatus(hostActivity, model.status, model.error_info)) {
                    DialogManager.getInstance(hostActivity).dismissLoading();
                } else {
                    if (model != null) {
                        if (model.isSeccuss()) {
                            // On success the card title is stored twice in GlobalData, as the card
                            // name and as the subject of a new ChatRoomInfo, and then the room
                            // opens with CHAT_SKIP_FLAG.
                            GlobalData.getInstance().setCardName(cardName);
                            ChatRoomInfo info = new ChatRoomInfo();
                            info.subject_name = cardName;
                            GlobalData.getInstance().setChatRoomInfo(info);
                            ActivityNavigator.openChatRoomWithFlag(getHostActivity(), room, CHAT_SKIP_FLAG);
                        } else {
                            // Statuses 30 and 34 get their own messages; for 34 the server's error
                            // info is used when it is not empty. Any other failed status, like a
                            // null model, shows the no-internet dialog.
                            if (model.status == 30) {//聊天室是否对外开放
                                showErrorDialog("本聊课室不对你开放");
                            } else if (model.status == 34) {
                                String showStr = TextUtils.isEmpty(model.getErrorInfo()) ? "美好时光总是短暂的，明天准时来参加哦" : model.getErrorInfo();
                                showErrorDialog(showStr);
                            } else {
                                showNoInternetError();
                            }
                        }
                    } else {
                        showNoInternetError();
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The dialog is skipped once the host activity is gone or finishing.
                if (!(hostActivity == null || hostActivity.isFinishing())) {
                    showNoInternetError();
                }
            }
        });
        // The fragment itself is passed to RequestManager along with the request.
        RequestManager.add(request, this);
    }

    /**
     * 网络不给力的错误提示框.
     */
    private void showNoInternetError() {
        // Reads the message through getHostActivity, so it needs an attached host activity.
        showErrorDialog(getHostActivity().getResources().getString(R.string.no_internet_available));
    }

    private void showErrorDialog(String str) {
        // Any loading shown by DialogManager is dismissed before the alert appears, so both are
        // never on screen together.
        DialogManager.getInstance(hostActivity).dismissLoading();

        DialogUtils.showCustomAlertWithNullCheck(hostActivity, str, "", null);
    }

    /**
     * 根据Url解析聊天室ID.
     *
     * @param url 聊天室链接Url.
     * @return 解析后的聊天室id.
     */
    private int parseRoomId(String url) {
        int roomId = -1;
        try {
            String[] numbers = url.split("[\\D]+");
            String id = numbers[numbers.length - 1];
            roomId = Integer.parseInt(id);
        } catch (Exception ex) {

        }
        return roomId;
    }

    /**
     * 当所有的数据加载完成时.
     *
     * @param event 加载完成事件.
     */
    public void onEvent(LoadDataCompletedEvent event) {
        // Only Refresh events whose key equals getFragmentTag are acted on; every other type or
        // key is ignored.
        if (event != null && event.getEventKey() != null) {
            switch (event.getType()) {
                case Refresh:
                    if (event.getEventKey().compareTo(getFragmentTag()) == 0) {
                        DiscoverCard cards = findCard(DiscoverFragment.class.getSimpleName());
                        // If handleCommonStatus consumes the status, the model's data is reset
                        // instead of displayed. A missing card set, or one with a null list, shows
                        // NoData.
                        if (cards != null && CommonResponseHandler.handleCommonStatus(getHostActivity(), cards.getStatus(), cards.getErrorInfo())) {
                            DiscoverCardModel.reset();
                        } else {
                            if (cards != null && cards.cards != null) {
                                cardList = cards.cards;
                                adapter.setCards(cards.cards);
                                hideError();
                            } else {
                                showError(BaseErrorView.ErrorType.NoData);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 在读取数据过程中，出现了异常.
     *
     * @param event 异常事件.
     */
    public void onEvent(LoadDataErrorEvent event) {
        // The current network state picks the error type: NetworkNotAvailable when offline, the
        // generic Error otherwise.
        if (event != null && getFragmentTag().equals(event.getEventKey())) {
            if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                showError(BaseErrorView.ErrorType.NetworkNotAvailable);
            } else {
                showError(BaseErrorView.ErrorType.Error);
            }
        }
    }

    public void onEvent(ClearNewPostMessageEvent event) {
        if (event != null) {
            // Hides the cafe-house indicator in the adapter.
            updateNewPostIndicator(false, 0);
        }
    }

    public void onEvent(NewPostMessageEvent event) {
        if (event != null) {
            // Shows the cafe-house indicator with the post count carried by the event.
            updateNewPostIndicator(true, event.getPostNum());
        }
    }
}
