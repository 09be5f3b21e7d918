/*
 * Shows the gift panel for a live chat room. It loads gift product data through the shared
 * GiftInfoModel and keeps an error view in front until the data arrives. Creating the view shows
 * Loading, requests the data for the chat room taken from GlobalData, and registers on EventBus.
 * The two onEvent methods act only on events whose key equals getEventKey(). Success fills and
 * reveals the gift view and stores the data in GlobalData; failure shows an error and posts
 * LoadGiftFailedEvent. Values passed to the setters are only pushed into the gift view in
 * onResume.
 */
package com.lorrorex.courser.fragment.gift;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.LoadGiftFailedEvent;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.GiftInfoModel;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.ProductInfoModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.contact.ProductInfo;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.view.shared.error.BaseErrorView.ErrorType;
import com.lorrorex.courser.view.shared.error.DefaultErrorView;
import com.lorrorex.courser.view.teacher.SendGiftView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

public class SendGiftFragment extends BaseFragment {
    private SendGiftView giftView;
    private DefaultErrorView errorView;
    private int chatRoomId;
    private boolean showSendGiftTip;
    private boolean orientation;
    private int liveId;
    private Teacher liveTeacher;
    private Handler handler;

    /**
     * The model keeps results per event key, and this fragment always asks with getEventKey().
     */
    private ProductInfo findProductInfo(String eventKey) {
        return GiftInfoModel.getInstance().getProductInfo(eventKey);
    }

    public static final int DEFAULT_GIFT_TYPE = 3;

    /**
     * The chat room id must be set on the shared model before loadData so the request uses it. The
     * result comes back as a LoadDataCompletedEvent or LoadDataErrorEvent carrying this fragment's
     * key.
     */
    private void loadGiftInfo() {
        errorView.setErrorType(ErrorType.Loading);
        GiftInfoModel.getInstance().setChatRoomId(chatRoomId);
        GiftInfoModel.getInstance().loadData(getEventKey());
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setLiveTeacher(Teacher liveTeacher) {
        this.liveTeacher = liveTeacher;
    }

    public void setShowSendGiftTip(boolean showSendGiftTip) {
        this.showSendGiftTip = showSendGiftTip;
    }

    public void setOrientation(boolean orientation) {
        this.orientation = orientation;
    }

    /**
     * Every instance returns the same key, the class simple name, so events cannot tell two
     * instances of this fragment apart.
     */
    public String getEventKey() {
        return SendGiftFragment.class.getSimpleName();
    }

    private Teacher teacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_gift_sendgiftfragment, container, false);

        giftView = (SendGiftView) ret.findViewById(R.id.dialog_sendgift_view);
        // The gift view stays hidden until a completed load with a non-null gift list reveals it.
        giftView.setVisibility(View.GONE);

        errorView = (DefaultErrorView) ret.findViewById(R.id.sendgiftview_error_view);
        chatRoomId = GlobalData.getInstance().getChatRoomId();

        loadGiftInfo();

        // Registers this fragment with EventBus so the onEvent methods receive results;
        // onDestroyView unregisters it, matching the view's lifetime.
        EventBus.getDefault().register(this);

        System.currentTimeMillis();
        System.currentTimeMillis();
        return ret;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onEvent(LoadDataCompletedEvent event) {
        // compareTo returning 0 means the two strings are equal; events with a null key are
        // ignored.
        if (event != null && event.getEventKey() != null && event.getEventKey().compareTo(getEventKey()) == 0) {
            ProductInfo productInfo = findProductInfo(getEventKey());
            // When handleCommonStatus returns true, the fragment resets ProductInfoModel and
            // returns, so neither view is changed and the error view keeps its Loading state.
            if (productInfo != null && CommonResponseHandler.handleCommonStatus(getHostActivity(),
                    productInfo.getStatus(), productInfo.getErrorInfo())) {
                ProductInfoModel.reset();
                return;
            }
            // Any non-null gift list counts as success, even an empty one; only a null product
            // info or a null gift list shows NoData.
            if (productInfo != null && productInfo.getGifts() != null) {
                giftView.setProductInfoData(productInfo);
                errorView.setVisibility(View.GONE);
                GlobalData.getInstance().setProductInfo(productInfo);
                giftView.setVisibility(View.VISIBLE);
            } else {
                errorView.setErrorType(ErrorType.NoData);
            }
        }
    }

    public void onEvent(LoadDataErrorEvent event) {
        if (event != null && getEventKey().equals(event.getEventKey())) {
            // Both branches post LoadGiftFailedEvent; they differ only in whether the error view
            // shows the no-network state or the generic error.
            if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                errorView.setErrorType(ErrorType.NetworkNotAvailable);
                EventBus.getDefault().post(new LoadGiftFailedEvent());
            } else {
                errorView.setErrorType(ErrorType.Error);
                EventBus.getDefault().post(new LoadGiftFailedEvent());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The setter values are applied again on every resume, so a setter called after onResume
        // takes effect at the next resume. giftView is assigned in onCreateView, which the
        // lifecycle runs before onResume.
        giftView.setShowSendGiftTip(showSendGiftTip);
        giftView.setHandler(handler);
        giftView.setOrientation(orientation);
        giftView.setLiveTeacher(liveTeacher);
        giftView.setLiveId(liveId);
    }
}
