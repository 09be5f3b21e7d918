/*
 * Shows the user's message conversations in a pull-to-refresh list with load-more turned off,
 * combining the message list kept in GlobalData with the MyMessagesModel result. Cached messages
 * can arrive first through LoadCachedMessagesCompletedEvent and are shown on their own. When the
 * model finishes loading, saveAndShowMessages adds the cache into the model result, writes the
 * combined wrappers back to GlobalData, and passes them to MessageHelper and the adapter.
 * MessageHelper is reset whenever the content view is built or a refresh event addressed to this
 * fragment arrives. Clicking a row clears its unread count and marks it read.
 */
package com.lorrorex.courser.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.adapter.message.MessageAdapter;
import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.LoadCachedMessagesCompletedEvent;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.chat.MessageHelper;
import com.lorrorex.courser.fragment.shared.RefreshLoadMoreListFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.MyMessagesModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.MyMessagesData;
import com.lorrorex.courser.view.message.MessageItemView;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.xshchkt.R;

public class MyMessagesFragment extends RefreshLoadMoreListFragment<MyMessagesData> {
    private HeadBar headBar;
    /**
     * Created once in initData and reused if the fragment's view is rebuilt.
     */
    private MessageAdapter messageAdapter;

    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton button) {
            switch (button) {
                case Menu:
                    // The Menu button starts a refresh through MainActivity's static instance.
                    // Other buttons fall through and do nothing.
                    MainActivity.instance.onRefreshStarted();
                    break;
            }
        }
    };

    /**
     * Order matters here. The old cache is added into the model result first, and then the
     * result's wrappers replace the cache. As a result, GlobalData, MessageHelper and the adapter
     * all receive the combined list rather than only the fresh server result.
     */
    private void saveAndShowMessages() {
        if (GlobalData.getInstance().getCachedMessages() != null) {
            MyMessagesModel.getInstance().getResult().addCachedMessage(GlobalData.getInstance().getCachedMessages());
        }
        GlobalData.getInstance().setCachedMessages(MyMessagesModel.getInstance().getResult().getMessageWrappers());
        MessageHelper.getInstance(getHostActivity()).handleMessages(GlobalData.getInstance().getCachedMessages());
        messageAdapter.setData(MyMessagesModel.getInstance().getResult().getMessageWrappers());
        hideError();
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout params are not resolved against
        // a container.
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_message_mymessagesfragment, null);
        headBar = (HeadBar) contentView.findViewById(R.id.mymessagesfragment_headbar);
        headBar.setOnHeadBarClickListener(headBarListener);

        // Resetting here makes each newly built view start MessageHelper from a fresh state before
        // any messages are handled.
        MessageHelper.getInstance(getHostActivity()).reset();
        return contentView;
    }

    @Override
    protected int getListViewId() {
        return R.id.mymessagesfragment_listview;
    }

    @Override
    protected void initData() {
        if (messageAdapter == null) {
            messageAdapter = new MessageAdapter(getHostActivity());
        }
        listView.setAdapter(messageAdapter);
    }

    @Override
    protected ModelBase<MyMessagesData> getModel() {
        return MyMessagesModel.getInstance();
    }

    @Override
    protected void initViews() {
        // Tags the model's completion events with this fragment's key, so the key check in
        // onEvent(LoadDataCompletedEvent) accepts them.
        MyMessagesModel.getInstance().setEventKey(getEventKey());
    }

    @Override
    protected boolean shouldLoadFromCache() {
        // Base-class cache loading is off. Cached messages reach the list only through the
        // LoadCachedMessagesCompletedEvent handler.
        return false;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected String getEventKey() {
        return MyMessagesModel.MY_MESSAGE_EVENT_KEY;
    }

    @Override
    protected BaseAdapter createAdapter() {
        return getMessageAdapter();
    }

    protected DataAdapter<?> getMessageAdapter() {
        return messageAdapter;
    }

    public void onEvent(final LoadCachedMessagesCompletedEvent event) {
        // A missing or empty cache list is ignored, so it never clears what is already on screen.
        if (event != null && event.cachedMessages != null
                && event.cachedMessages.size() > 0) {

            hideError();

            GlobalData.getInstance().setCachedMessages(event.cachedMessages);
            // If the server result already has items, the new cache is combined with it. Otherwise
            // the cached list is shown alone until a load completes.
            if (MyMessagesModel.getInstance().getResult() != null
                    && MyMessagesModel.getInstance().getResult().getSize() > 0) {
                saveAndShowMessages();
            } else {
                messageAdapter.setData(GlobalData.getInstance().getCachedMessages());
            }
        }
    }


    public void onEvent(RefreshDataEvent event) {
        // Matched on the class's simple name rather than on getEventKey(), so refresh requests
        // address this fragment by name.
        if (event != null && MyMessagesFragment.class.getSimpleName()
                .equals(event.getEventKey())) {

            // MessageHelper is reset before reloading, so the reloaded messages are handled from a
            // fresh state.
            MessageHelper.getInstance(getHostActivity()).reset();
            onRetry();
        }
    }

    @Override
    public void onEvent(LoadDataCompletedEvent event) {
        if (event == null || !getEventKey().equals(event.getEventKey())) {
            return;
        }

        // The server status goes to CommonResponseHandler before the base handler runs, and this
        // happens whatever the list ends up showing.
        if (getModel().getResult() != null) {
            CommonResponseHandler.handleCommonStatus(listView.getContext(),
                    getModel().getResult().getStatus(), getModel()
                            .getResult().getErrorInfo());
        }

        super.onEvent(event);

        // The only branch is default, so this runs for every event type.
        switch (event.getType()) {
            default:
                if (MyMessagesModel.getInstance().getResult() != null
                        && MyMessagesModel.getInstance().getResult().getSize() > 0) {
                    saveAndShowMessages();
                } else {
                    // With no server items, a non-empty cache is shown and the error view hidden.
                    // With neither, whatever super.onEvent displayed stays.
                    if (GlobalData.getInstance().getCachedMessages() != null
                            && GlobalData.getInstance().getCachedMessages().size() > 0) {
                        hideError();
                        messageAdapter.setData(GlobalData.getInstance().getCachedMessages());
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Adapter data is indexed one below the list position, so position p reads element p-1.
        // With 5 items, position 5 reads index 4, and position 6 fails the count check and
        // returns.
        if (messageAdapter == null || messageAdapter.getCount() < position
                || messageAdapter.getData().get(position - 1) == null) {
            return;
        }

        if (view != null && view instanceof MessageItemView) {
            ((MessageItemView) view).hideBadge();
        }
        // The count is zeroed in the data as well as the badge being hidden, so the badge stays
        // off if the row is redrawn from the data.
        messageAdapter.getData().get(position - 1).count = 0;

        // The clicked wrapper is stored in GlobalData as the selected one, and MessageHelper then
        // marks it read.
        GlobalData.getInstance().setSelectedMessageWrapper(messageAdapter.getData().get(position - 1));
        MessageHelper.getInstance(getHostActivity()).markMessageRead(messageAdapter.getData().get(position - 1));
    }
}
