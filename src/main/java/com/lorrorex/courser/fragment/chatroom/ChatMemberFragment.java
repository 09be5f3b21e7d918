/*
 * Shows a chat room's member list together with gift-rank data, both loaded through shared
 * singleton models. putArguments must store liveId and roomId before onCreate reads them.
 * onCreateView builds the list and starts both loads, and reaching the end of the list requests
 * more fans. Each request carries this fragment's event key, so the onEvent handlers react only to
 * their own completion and error events. onDestroy cancels both models.
 */
package com.lorrorex.courser.fragment.chatroom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorrorex.courser.adapter.chatlist.ContributionRankAdapter;
import com.lorrorex.courser.fragment.shared.ModelBaseFragment;
import com.lorrorex.courser.model.ChatRoomFansModel;
import com.lorrorex.courser.model.GiftRankModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.contact.GiftRankUserData;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.widget.BannerListView;
import com.lorrorex.xshchkt.R;

public class ChatMemberFragment extends ModelBaseFragment {

    /**
     * Bundle keys for the two ids stored by putArguments.
     */
    private static final String liveIdArgKey = "key_extra_live_id";
    private static final String roomIdArgKey = "key_extra_room_id";
    /**
     * Tags for requests on the shared models, so onEvent can tell this fragment's results from
     * other events.
     */
    private static final String giftEventKey = "key_event_gift";
    private static final String fansEventKey = "key_event_fans";

    private int liveId;
    private int roomId;
    private BannerListView listView;
    private ContributionRankAdapter memberAdapter;
    private View rootView;

    /**
     * canLoadMore always returns true, so overlapping requests are avoided only by the isLoading
     * check in loadMoreFans. The loading error view stays up until the first completed or failed
     * event.
     */
    private void initViews(View rootView) {
        listView = (BannerListView) rootView.findViewById(R.id.lv_chat_members);
        memberAdapter = new ContributionRankAdapter(rootView.getContext());
        listView.setAdapter(memberAdapter);
        listView.setLoadMoreHeight(0);
        listView.setTips(getContext().getString(R.string.home_no_info), getContext().getString(R.string.loading));
        listView.setLoadMoreListener(new BannerListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreFans();
            }

            @Override
            public boolean canLoadMore() {
                return true;
            }
        });
        attachErrorView((RelativeLayout) rootView.findViewById(R.id.rl_error_view));
        showError(BaseErrorView.ErrorType.Loading);
    }

    private void loadFans() {
        // Room id and event key are set on the shared model just before each request, so the
        // request carries this fragment's values.
        ChatRoomFansModel.getInstance().setChatRoomId(roomId);
        ChatRoomFansModel.getInstance().setEventKey(fansEventKey);
        ChatRoomFansModel.getInstance().loadDataRefresh();
    }

    private void loadGifts() {
        GiftRankModel.getInstance().setLiveId(liveId);
        GiftRankModel.getInstance().setEventKey(giftEventKey);
        GiftRankModel.getInstance().loadDataRefresh();
    }

    /**
     * Does nothing while a fans request is running, so repeated load-more triggers during a
     * request lead to one request.
     */
    private void loadMoreFans() {
        boolean isLoading = ChatRoomFansModel.getInstance().isLoading();
        if (!isLoading) {
            ChatRoomFansModel.getInstance().setChatRoomId(roomId);
            ChatRoomFansModel.getInstance().setEventKey(fansEventKey);
            ChatRoomFansModel.getInstance().loadDataMore();
        }
    }

    @Override
    protected void loadInitialData() {
        loadFans();
        loadGifts();
    }

    /**
     * Does nothing before onCreateView has set rootView.
     */
    public void setRootVisibility(int visibility) {
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    /**
     * onCreate reads both values from getArguments without a null check, so this must be called
     * before the fragment is created.
     */
    public void putArguments(int liveId, int roomId) {
        Bundle arguments = new Bundle();
        arguments.putInt(liveIdArgKey, liveId);
        arguments.putInt(roomIdArgKey, roomId);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // A missing key gives 0, the Bundle.getInt default.
        liveId = arguments.getInt(liveIdArgKey);
        roomId = arguments.getInt(roomIdArgKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat_member, container, false);
        initViews(rootView);
        loadInitialData();
        return rootView;
    }

    /**
     * Cancels both shared models when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatRoomFansModel.getInstance().cancel();
        GiftRankModel.getInstance().cancel();
    }

    /**
     * Handles only events tagged with this fragment's keys. The fans list is replaced only when
     * the model holds at least one item, so an empty result leaves the earlier list on screen.
     * Gift-rank data is pushed on every gift event. Either event hides the error view.
     */
    public void onEvent(LoadDataCompletedEvent dataEvent) {
        if (dataEvent != null) {
            if (fansEventKey.equals(dataEvent.getEventKey()) || giftEventKey.equals(dataEvent.getEventKey())) {
                //1.fans
                if (fansEventKey.equals(dataEvent.getEventKey()) && ChatRoomFansModel.getInstance().getCurrentSize() > 0) {
                    memberAdapter.setData(ChatRoomFansModel.getInstance().getResult().getAllResult());
                }
                //2.gift rank
                if (giftEventKey.equals(dataEvent.getEventKey())) {
                    GiftRankUserData data = GiftRankModel.getInstance().getResult();
                    memberAdapter.setGiftRankData(data);
                }
                hideError();
            }
        }
    }

    /**
     * A load error event with one of this fragment's keys shows the network error view.
     */
    public void onEvent(LoadDataErrorEvent errorEvent) {
        if (errorEvent != null && (fansEventKey.equals(errorEvent.getEventKey())
                || giftEventKey.equals(errorEvent.getEventKey()))) {
            showError(BaseErrorView.ErrorType.NetworkNotAvailable);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
    }
}
