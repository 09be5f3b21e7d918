/*
 * Lists the signed-in user's courses on top of the shared refresh/load-more list fragment, backed
 * by the MyCoursesModel singleton whose event key is this class's simple name. initViews resets
 * the model and sets that key, and a LoadDataCompletedEvent carrying the key fills MyCourseAdapter
 * or shows an empty or error view. Refresh and reload events, as well as reloadCourses, set the
 * key again before calling onRetry. A VideoChangeStatusEvent updates one listed course in place.
 */
package com.lorrorex.courser.fragment.course;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.adapter.course.MyCourseAdapter;
import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.bean.ReloadDataEvent;
import com.lorrorex.courser.bean.VideoChangeStatusEvent;
import com.lorrorex.courser.fragment.download.DownloadFragment;
import com.lorrorex.courser.fragment.shared.RefreshLoadMoreListFragment;
import com.lorrorex.courser.model.MyCoursesModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.VideoListData;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.xshchkt.R;

/**
 * 我的课程界面
 */
public class MyCourseFragment extends RefreshLoadMoreListFragment<VideoListData> {
    private HeadBar headBar;

    private MyCourseAdapter adapter;

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_course_mycoursefragment, null);
        headBar = (HeadBar) rootView.findViewById(R.id.mycoursefragment_headbar);
        headBar.setOnHeadBarClickListener(headBarListener);

        // The list starts in the loading state until the first load event arrives.
        showError(BaseErrorView.ErrorType.Loading);
        setEmptyDataRes(0, R.string.main_tip_empty);
        return rootView;
    }

    @Override
    protected int getListViewId() {
        return R.id.mycoursefragmen_listview;
    }

    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton button) {
            switch (button) {
                case Menu:
                    // Goes through the static MainActivity.instance, so that field must be set
                    // whenever this head bar can be tapped.
                    MainActivity.instance.onRefreshStarted();
                    break;
                default:
                    break;
            }
        }
    };

    protected DataAdapter<Course> getListAdapter() {
        return adapter;
    }

    @Override
    protected void initData() {
        // The adapter is created once and reused, while the list view gets it attached again on
        // every call.
        if (adapter == null) {
            adapter = new MyCourseAdapter(getHostActivity());
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected ModelBase<VideoListData> getModel() {
        return MyCoursesModel.getInstance();
    }

    @Override
    protected void initViews() {
        // The shared model is reset and then bound to this fragment's event key, so its completion
        // events reach onEvent below.
        MyCoursesModel.reset();
        MyCoursesModel.getInstance().setEventKey(getEventKey());
    }

    @Override
    protected boolean shouldLoadFromCache() {
        return false;
    }

    @Override
    protected String getEventKey() {
        return MyCourseFragment.class.getSimpleName();
    }

    @Override
    protected BaseAdapter createAdapter() {
        return getListAdapter();
    }

    /**
     * 重新加载我的课程
     */
    public void reloadCourses() {
        // A signed-out user gets the network error view and is sent to login; a signed-in user
        // gets the loading view and a retry with the model key set again.
        if (!SignInUser.getInstance().isSignIn()) {
            showError(BaseErrorView.ErrorType.NetworkNotAvailable);
            ActivityNavigator.openLoginHome(getHostActivity());
        } else {
            showError(BaseErrorView.ErrorType.Loading);
            MyCoursesModel.getInstance().setEventKey(getEventKey());
            onRetry();
        }
    }

    public void onEvent(RefreshDataEvent event) {
        // Reacts only to refresh events sent by DownloadFragment.
        if (event != null && DownloadFragment.class.getSimpleName().equals(event.getEventKey())) {//下载页面发出的刷新数据事件
            showError(BaseErrorView.ErrorType.Loading);
            MyCoursesModel.getInstance().setEventKey(getEventKey());
            onRetry();
        }
    }

    public void onEvent(ReloadDataEvent event) {
        if (event != null && MyCourseFragment.class.getSimpleName().equals(event.getEventKey())) {
            MyCoursesModel.getInstance().setEventKey(getEventKey());
            onRetry();
        }
    }

    /**
     * The event key must be a decimal video id, since Integer.parseInt throws on anything else.
     * The course is marked bought, and its watch progress becomes currentPosition / 1000 only when
     * the position is at least 1000, so 65432 gives 65 while 800 leaves it unchanged.
     */
    public void onEvent(VideoChangeStatusEvent event) {
        if (event != null && !TextUtils.isEmpty(event.getEventKey()) && adapter != null) {
            int videoId = Integer.parseInt(event.getEventKey());
            int currentPos = event.currentPosition;
            Course course = adapter.getCourseByVideoId(videoId);
            if (course != null) {
                course.bought = true;
                if (currentPos >= 1000) {
                    course.watch_progress = currentPos / 1000;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onEvent(LoadDataCompletedEvent event) {
        if (event != null && getEventKey().equals(event.getEventKey())) {
            // When CommonResponseHandler handles the result status, the error view is shown and
            // the base handling is skipped.
            if (getModel() != null && getModel().getResult() != null &&
                    CommonResponseHandler.handleCommonStatus(getHostActivity(), getModel().getResult().getStatus(), getModel().getResult().getErrorInfo())) {
                showError(BaseErrorView.ErrorType.NetworkNotAvailable);
            } else {
                super.onEvent(event);
                switch (event.getType()) {
                    case LoadMore:
                        // After a load-more, the list is told whether more pages exist, as 1 or 0.
                        listView.setHas(getModel().hasMore() ? 1 : 0);
                        break;
                    default:
                        break;
                }
                // A non-empty video list replaces the adapter data and hides the error view; an
                // empty or missing one shows the no-data view.
                if (getModel().getResult() != null && getModel().getResult().getVideos() != null && getModel().getResult().getVideos().size() > 0) {
                    adapter.setCourses(getModel().getResult().getVideos());
                    hideError();
                } else
                    showError(BaseErrorView.ErrorType.NoData);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Object object = parent.getAdapter().getItem(position);
        // Only Course items open the course screen; other items are ignored.
        if (object != null && object instanceof Course) {
            ActivityNavigator.openCourseDefault(getHostActivity(), (Course) object);
        }
    }
}
