/*
 * Shows the finished-lessons tab as a refreshable, pageable list. The list is backed by the shared
 * MyCompletedLessonsModel singleton and drawn by a VideoAdapter. The base list fragment drives
 * loading, and initViews tags the model with this fragment's event key so that both onEvent
 * handlers react only to events carrying that key. A completed load hands the model's result to
 * the adapter or shows the no-data view. A failed load picks an error view from the load type and
 * the network state. The host calls reloadData to query again after changing the model's filter
 * key.
 */
package com.lorrorex.courser.fragment.studycenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.adapter.courselearning.VideoAdapter;
import com.lorrorex.courser.fragment.shared.RefreshLoadMoreListFragment;
import com.lorrorex.courser.model.MyCompletedLessonsModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.MyLessons;
import com.lorrorex.courser.model.contact.MyLessonsData;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.course.CourseLearningCard;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.xshchkt.R;

public class MyCompletedLessonsFragment extends RefreshLoadMoreListFragment<MyLessonsData> implements CourseLearningCard.CardListener {
    /**
     * Created once in initData and returned by createAdapter, so the list and the base class share
     * the same instance.
     */
    private VideoAdapter adapter;


    /**
     * Receives the inflated root but does nothing with it; the list is found through getListViewId
     * and filled in initData.
     */
    private void initViews(ViewGroup container) {

    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_study_center_mycompletedlessonsfragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onCardAction(int action, MyLessons data, int position) {
    }

    @Override
    protected int getListViewId() {
        return R.id.studycenter_mylessons_listview;
    }

    @Override
    protected void initData() {
        // The adapter is built only on the first call and reused afterwards, so a re-created view
        // gets the existing adapter and its data rather than an empty one.
        if (adapter == null) {
            adapter = new VideoAdapter(getHostActivity());
            adapter.setCardListener(this);
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected ModelBase<MyLessonsData> getModel() {
        return MyCompletedLessonsModel.getInstance();
    }

    @Override
    protected void initViews() {
        // Sets the key the model puts on its completion and error events; onEvent compares against
        // the same getEventKey value, so without this step no load result would be handled.
        MyCompletedLessonsModel.getInstance().setEventKey(getEventKey());
    }

    @Override
    protected boolean shouldLoadFromCache() {
        return false;
    }

    @Override
    protected String getEventKey() {
        // The simple class name, "MyCompletedLessonsFragment", serves as the event key.
        return MyCompletedLessonsFragment.class.getSimpleName();
    }

    @Override
    protected BaseAdapter createAdapter() {
        return adapter;
    }

    public void reloadData() {
        // Shows the loading view over the old list, then queries again with whatever filter key
        // the model holds at that moment.
        showError(BaseErrorView.ErrorType.Loading);
        onRetry();
    }

    @Override
    public void onEvent(LoadDataCompletedEvent event) {
        if (event != null && getEventKey().equals(event.getEventKey())) {
            // When handleCommonStatus returns true for the result's status, the fragment shows the
            // network-unavailable view and skips both the base handling and the adapter update.
            if (getModel() != null && getModel().getResult() != null && CommonResponseHandler.handleCommonStatus(getHostActivity(), getModel().getResult().getStatus(), getModel().getResult().getErrorInfo())) {
                showError(BaseErrorView.ErrorType.NetworkNotAvailable);
            } else {
                // The base handler runs first, and the steps below then set the footer and the
                // error view over whatever it did.
                super.onEvent(event);
                switch (event.getType()) {
                    case LoadMore:
                        // Passes 1 when the model reports more pages and 0 when it does not, which
                        // sets the list footer's load-more state.
                        listView.setHas(getModel().hasMore() ? 1 : 0);
                        break;
                    default:
                        break;
                }
                // Emptiness is judged by getVideosCurrentSize. A successful load with zero videos
                // therefore shows NoData and leaves the adapter's previous data in place.
                if (getModel().getResult() != null && getModel().getResult().getVideosCurrentSize() > 0) {
                    adapter.setData(getModel().getResult());
                    hideError();
                } else {
                    showError(BaseErrorView.ErrorType.NoData);
                }
            }
        }
    }

    @Override
    public void onEvent(LoadDataErrorEvent event) {
        if (event != null && event.getEventKey().equals(getEventKey())) {
            if (listView != null) {
                if (getModel() != null && getModel().getResult() != null && CommonResponseHandler.handleCommonStatus(getHostActivity(), getModel().getResult().getStatus(), getModel().getResult().getErrorInfo())) {
                    showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                } else {
                    switch (event.getType()) {
                        // A failed refresh checks connectivity when the error arrives: offline
                        // shows network-unavailable, online shows the generic error.
                        case Refresh:
                            listView.resetFooterText();
                            //网络加载异常
                            if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                                showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                            } else {
                                showError(BaseErrorView.ErrorType.Error);
                            }
                            break;
                        case LoadMore:
                            listView.setHas(getModel().hasMore() ? 1 : 0);
                            break;
                        // A failed cache load turns cache-first loading off and retries, so the
                        // retry takes the normal load path.
                        case LoadFromCache:
                            cacheFirstLoad = false;
                            onRetry();
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter attached to the list and is cast to MyLessons, so that
        // adapter must hold MyLessons items.
        final MyLessons data = (MyLessons) parent.getAdapter().getItem(position);
        ActivityNavigator.openCourseFromLessons(getHostActivity(), data);
        // Reports "CourseStudyTwo" through the app delegate after the course screen has been
        // opened.
        CourserApplication.getAppDelegate().onEvent("CourseStudyTwo");
    }
}
