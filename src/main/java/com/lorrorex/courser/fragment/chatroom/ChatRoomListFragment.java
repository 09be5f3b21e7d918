/*
 * Shows the list of chat rooms and lets a signed-in user enter one. The list is loaded through the
 * shared ChatRoomListModel under the class's simple name as event key, and onEvent fills the
 * adapter from that model's cache. A tap checks the network and sign-in, then POSTs an entry
 * request. A successful reply stores the room in GlobalData and opens the chat room. Other replies
 * and failures end in an alert or the error view.
 */
package com.lorrorex.courser.fragment.chatroom;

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
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.adapter.teacher.ChatRoomAdapter;
import com.lorrorex.courser.fragment.shared.ModelBaseFragment;
import com.lorrorex.courser.model.ChatRoomListModel;
import com.lorrorex.courser.model.ChatRoomModel;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.contact.ChatRoomData;
import com.lorrorex.courser.model.contact.ChatRoomInfo;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.widget.CustomListView;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.xshchkt.R;

import java.util.HashMap;

/**
 * ChatRoomListFragment
 * <p/>
 * 聊课室列表
 */
public class ChatRoomListFragment extends ModelBaseFragment implements AdapterView.OnItemClickListener {

    private HeadBar headBar;
    private CustomListView listView;
    private ChatRoomAdapter roomAdapter;
    private ChatRoomData roomData;
    /**
     * Kept as a field so the response listeners and onDestroy can dismiss it.
     */
    private Dialog loadingDialog = null;

    /**
     * Left and Back both finish the host activity. Other buttons are ignored.
     */
    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton button) {
            switch (button) {
                case Left:
                case Back:
                    if (getHostActivity() != null) {
                        getHostActivity().finish();
                    }
                    break;

                default:
                    break;
            }
        }
    };


    private void initViews(View view) {
        if (view != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // The top margin equals the head bar height, so the error view sits below the head bar
            // and leaves it visible.
            params.topMargin = view.getContext().getResources().getDimensionPixelSize(R.dimen.view_shared_headbar_height);
            attachErrorView((RelativeLayout) view.findViewById(R.id.chatroomlistfragment_container), params);

            headBar = (HeadBar) view.findViewById(R.id.chatroomlistfragment_headbar);
            headBar.setOnHeadBarClickListener(headBarListener);

            listView = (CustomListView) view.findViewById(R.id.chatroomlistfragment_listview);
            roomAdapter = new ChatRoomAdapter(getHostActivity());
            listView.setAdapter(roomAdapter);
            listView.setOnItemClickListener(this);

        }
    }

    /**
     * Requests entry to the given chat room and opens it on success.
     *
     * @param roomInfo
     */
    private void enterRoom(final ChatRoomInfo roomInfo) {
        // The dialog cannot be cancelled by touch or back, so the user waits for the entry request
        // to finish.
        loadingDialog = DialogManager.getInstance(getHostActivity()).showLoading(true,
                "登入中...");
        if (loadingDialog != null) {
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }

        Response.Listener<ChatRoomModel> listener = new Response.Listener<ChatRoomModel>() {

            @Override
            public void onResponse(ChatRoomModel result) {
                // Every reply first closes the loading dialog.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (result != null) {
                    // A true result means the shared status handler has dealt with this status, so
                    // only the loading dialog is cleared and nothing else happens.
                    if (CommonResponseHandler.handleCommonStatus(hostActivity, result.status, result.error_info)) {
                        DialogManager.getInstance(hostActivity).dismissLoading();
                        return;
                    }
                    if (result.isSeccuss()) {
                        // The room is stored in GlobalData before the room opens.
                        // ChatBaseFragment.setupViews reads it to build its title.
                        GlobalData.getInstance().setChatRoomInfo(roomInfo);
                        int roomId = roomInfo.room_id;
                        CourserApplication.getAppDelegate().onEvent("ChattingTeacher");
                        ActivityNavigator.openChatRoom(getHostActivity(), roomId);

                    } else {
                        // Status 30 shows a fixed "not open to you" message. Status 34 shows the
                        // server's error info, or a default text when that is empty. Any other
                        // failure status shows the no-internet alert.
                        if (result.status == 30) {
                            showAlert("本聊课室不对你开放");
                        } else if (result.status == 34) {
                            String infoString = result.getErrorInfo();
                            if (TextUtils.isEmpty(infoString)) {
                                infoString = "美好时光总是短暂的，明天准时来参加哦";
                            }
                            showAlert(infoString);

                        } else {
                            showNoInternetAlert();
                        }
                    }
                } else {
                    showNoInternetAlert();
                }
            }
        };
        // A request-level failure also closes the dialog and shows the no-internet alert.
        Response.ErrorListener erroListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                showNoInternetAlert();

            }
        };

        // Entry request parameters are the user's chat name as uid, the room id as rid and the
        // session id as sid.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", SignInUser.getInstance().getChatName());
        paramsMap.put("rid", String.valueOf(roomInfo.room_id));
        paramsMap.put("sid", SignInUser.getInstance().getSessionId());
        GsonRequest<ChatRoomModel> request = new GsonRequest<ChatRoomModel>(Request.Method.POST, ApiUrls.chatPasswordUrl,
                ChatRoomModel.class, paramsMap, listener, erroListener);
        RequestManager.add(request, this);

    }

    /**
     * Clears the DialogManager loading dialog before the alert appears.
     */
    private void showAlert(String string) {
        DialogManager.getInstance(hostActivity).dismissLoading();
        DialogUtils.showCustomAlertWithNullCheck(hostActivity, string, "", null);
    }

    /**
     * Reads what ChatRoomListModel cached for this event key after a load.
     */
    private ChatRoomData getCachedRoomData(String eventKey) {
        return ChatRoomListModel.getInstance().getChatRoomInfo(eventKey);
    }

    private void showNoInternetAlert() {
        showAlert(getHostActivity().getResources().getString(R.string.no_internet_available));
    }

    @Override
    protected void loadInitialData() {
        ChatRoomListModel.getInstance().loadData(ChatRoomListFragment.class.getSimpleName());
    }

    /**
     * Full-size parameters with margins for the head bar above and the tab bar below. Returns null
     * when the fragment has no host activity.
     */
    protected ViewGroup.LayoutParams createLayoutParams() {
        if (getHostActivity() == null) {
            return null;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = getHostActivity().getResources().getDimensionPixelSize(
                R.dimen.view_shared_headbar_height);
        params.bottomMargin = getHostActivity().getResources().getDimensionPixelSize(
                R.dimen.view_shared_tabbar_height);
        return params;
    }

    /**
     * Must equal the key passed to ChatRoomListModel.loadData, or onEvent ignores the results.
     */
    protected String getEventKey() {
        return ChatRoomListFragment.class.getSimpleName();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_teacher_chatroomlistfragment, container, false);
        initViews(view);
        // Starts the list load as soon as the view is built and shows the loading view until a
        // Refresh event or error event arrives.
        ChatRoomListModel.getInstance().loadData(ChatRoomListFragment.class.getSimpleName());
        showError(BaseErrorView.ErrorType.Loading);
        return view;
    }

    @Override
    public void onDestroy() {
        // Closes an entry dialog that is still showing, so it does not stay on screen after the
        // fragment is gone.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Acts only on Refresh events with this fragment's key. The shared status check runs first and
     * resets the model when it handles the status. Missing data or a null room list shows NoData.
     * Otherwise the adapter gets the new data and the error view is hidden.
     */
    public void onEvent(LoadDataCompletedEvent event) {
        if (event == null || event.getEventKey() == null) {
            return;
        }
        switch (event.getType()) {
            case Refresh:
                // compareTo returning 0 means the two keys are equal strings.
                if (event.getEventKey().compareTo(getEventKey()) == 0) {


                    ChatRoomData roomData = getCachedRoomData(ChatRoomListFragment.class.getSimpleName());

                    if (roomData != null && CommonResponseHandler.handleCommonStatus(getHostActivity(), roomData.getStatus(), roomData.getErrorInfo())) {
                        ChatRoomListModel.reset();
                        return;
                    }

                    if (roomData == null || roomData.getRooms() == null) {
                        showError(BaseErrorView.ErrorType.NoData);
                        return;
                    }

                    // Each refresh loads the whole list, so it replaces the rooms shown before.
                    this.roomData = roomData;
                    roomAdapter.setData(this.roomData);


                    hideError();
                }
                break;
            default:
                break;
        }
    }

    public void onEvent(LoadDataErrorEvent errorEvent) {
        // The error view shows NetworkNotAvailable when there is no connection and the generic
        // Error otherwise.
        if (errorEvent != null && getEventKey().equals(errorEvent.getEventKey())) {
            if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                showError(BaseErrorView.ErrorType.NetworkNotAvailable);
            } else {
                showError(BaseErrorView.ErrorType.Error);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only ChatRoomInfo items are acted on; rows that return anything else are ignored.
        Object item = parent.getAdapter().getItem(position);
        if (item != null && item instanceof ChatRoomInfo) {
            boolean available = NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext());
            if (!available) {
                ToastUtil.getInstance().showToast(getHostActivity(), R.string.no_internet_available);
                return;
            }

            // Users who are not signed in are sent to the login screen instead of into the room.
            if (!SignInUser.getInstance().isSignIn()) {
                ActivityNavigator.openLoginHome(getHostActivity());
            } else {
                enterRoom((ChatRoomInfo) item);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list each time the fragment resumes. The adapter is null before
        // onCreateView.
        if (roomAdapter != null) {
            roomAdapter.notifyDataSetChanged();
        }
    }

}
