/*
 * Lists the courses the user follows in a pull-to-refresh, load-more list fed by the
 * MyFocusCoursesModel singleton. initViews resets the model and tags it with this fragment's key,
 * and each event handler acts only when the event's key matches that class name. Load completion
 * passes through the base class handler, then replaces the adapter's courses or shows the no-data
 * view. Add and remove events edit the adapter directly, while refresh and reload events re-tag
 * the model and call onRetry to fetch again. Video progress events mark a course bought and update
 * its watch progress in place, and tapping a course opens it.
 */
package com.lorrorex.courser.fragment.mylexue;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lorrorex.courser.adapter.course.MyFocusCourseAdapter;
import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.AddDataEvent;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.bean.ReloadDataEvent;
import com.lorrorex.courser.bean.RemoveDataEvent;
import com.lorrorex.courser.bean.VideoChangeStatusEvent;
import com.lorrorex.courser.fragment.shared.RefreshLoadMoreListFragment;
import com.lorrorex.courser.model.MyFocusCoursesModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.VideoListData;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.xshchkt.R;

/**
 * 我关注的课程
 */
public class MyFocusCourserFragment extends RefreshLoadMoreListFragment<VideoListData> {

    private HeadBar headBar;

    private MyFocusCourseAdapter adapter;


    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows the loading view at once; the first load completion replaces it with the rows or
        // the no-data view.
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_mylexue_myfocuscoursefragment, null);
        headBar = (HeadBar) contentView.findViewById(R.id.myfocuscoursefragment_headbar);
        headBar.setOnHeadBarClickListener(headBarListener);
        showError(BaseErrorView.ErrorType.Loading);
        return contentView;
    }

    @Override
    protected int getListViewId() {
        return R.id.myfocuscoursefragment_listview;
    }

    @Override
    protected void initData() {
        // The adapter is created only once, but attaching it runs on every call, so a rebuilt list
        // view gets the same adapter and its rows.
        if (adapter == null) {
            adapter = new MyFocusCourseAdapter(getHostActivity());
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected ModelBase<VideoListData> getModel() {
        return MyFocusCoursesModel.getInstance();
    }

    @Override
    protected void initViews() {

        MyFocusCoursesModel.reset();
        MyFocusCoursesModel.getInstance().setEventKey(getEventKey());

    }

    @Override
    protected boolean shouldLoadFromCache() {
        return false;
    }

    @Override
    protected String getEventKey() {
        return MyFocusCourserFragment.class.getSimpleName();
    }

    @Override
    protected BaseAdapter createAdapter() {
        // Goes through getCourseAdapter, so a subclass overriding that method changes the adapter
        // the base list uses.
        return getCourseAdapter();
    }

    protected DataAdapter<Course> getCourseAdapter() {
        return adapter;
    }

    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton headBarButton) {
            // Only the Back button is handled; it finishes the host activity when one is attached.
            switch (headBarButton) {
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


    //***************事件************************************

    /**
     * 添加课程完成事件
     *
     * @param addDataEvent 添加课程的事件
     */
    public void onEvent(AddDataEvent addDataEvent) {
        if (adapter != null) {
            if (addDataEvent != null && addDataEvent.getData() != null) {
                if (addDataEvent.getData() instanceof Course) {
                    // The data must be a Course and the key must name this fragment; the course
                    // then goes to addOrUpdateCourse without a reload.
                    if (MyFocusCourserFragment.class.getSimpleName().equals(addDataEvent.getEventKey())) {
                        Course course = (Course) addDataEvent.getData();
                        adapter.addOrUpdateCourse(course);
                    }
                }
            }
        }
    }


    /**
     * 刷新课程数据事件，仅在当前没有课程数据时重新加载
     *
     * @param event :刷新数据对象
     */
    public void onEvent(RefreshDataEvent event) {
        if (event != null && MyFocusCourserFragment.class.getSimpleName().equals(event.getEventKey())) {
            // Reloads only when the model has no result, no video list, or an empty one; a
            // populated list is left alone.
            if (getModel().getResult() == null || getModel().getResult().getVideos() == null
                    || getModel().getResult().getVideos().size() <= 0) {
                showError(BaseErrorView.ErrorType.Loading);
                // Re-tags the shared singleton before onRetry so the resulting completion event
                // carries this fragment's key.
                MyFocusCoursesModel.getInstance().setEventKey(getEventKey());
                this.onRetry();
            }
        }
    }

    /**
     * 重新加载课程数据事件
     *
     * @param event :加载数据对象
     */
    public void onEvent(ReloadDataEvent event) {
        if (event != null && MyFocusCourserFragment.class.getSimpleName().equals(event.getEventKey())) {
            // Reloads unconditionally, unlike the refresh event, which reloads only an empty list.
            MyFocusCoursesModel.getInstance().setEventKey(getEventKey());
            this.onRetry();
        }
    }

    /**
     * 删除课程完成事件
     *
     * @param removeDataEvent 删除课程的事件
     */
    public void onEvent(RemoveDataEvent removeDataEvent) {
        if (adapter != null) {
            if (removeDataEvent != null) {
                if (MyFocusCourserFragment.class.getSimpleName().equals(removeDataEvent.getEventKey())) {
                    // The event id is looked up as a video id; a missing course changes nothing,
                    // but an empty adapter still shows the no-data view.
                    Course course = adapter.getCourseByVideoId(removeDataEvent.getId());
                    if (course != null) {
                        adapter.removeCourse(course);
                    }
                    if (adapter.getCount() == 0) {
                        showError(BaseErrorView.ErrorType.NoData);
                    }
                }
            }
        }
    }

    public void onEvent(VideoChangeStatusEvent videoChangeStatusEvent) {
        if (videoChangeStatusEvent != null && !TextUtils.isEmpty(videoChangeStatusEvent.getEventKey()) && adapter != null) {
            // For this event the key carries the video id, so it must be numeric text or
            // Integer.parseInt throws NumberFormatException.
            int videoId = Integer.parseInt(videoChangeStatusEvent.getEventKey());
            int progress = videoChangeStatusEvent.currentPosition;
            if (progress > 0) {
                Course course = adapter.getCourseByVideoId(videoId);
                if (course != null) {
                    // find it
                    course.bought = true;
                    // currentPosition is divided by 1000 only from 1000 up: 65000 sets
                    // watch_progress to 65, while values from 1 to 999 mark the course bought
                    // without changing progress.
                    if (progress >= 1000) {
                        course.watch_progress = progress / 1000;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onEvent(LoadDataCompletedEvent event) {
        if (event != null && getEventKey().equals(event.getEventKey())) {
            if (getModel() != null && getModel().getResult() != null) {
                // handle result common
                CommonResponseHandler.handleCommonStatus(getHostActivity(), getModel().getResult().getStatus(),
                        getModel().getResult().getErrorInfo());
            }
            // The base handler runs after the status check, whatever that check returned, then
            // this method sets the footer and the rows.
            super.onEvent(event);
            switch (event.getType()) {
                case LoadMore:
                    listView.setHas(getModel().hasMore() ? 1 : 0);
                    break;
            }

            // A non-empty video list replaces the adapter's courses; a null result, null list or
            // empty list leaves the adapter untouched and shows no-data.
            if (getModel().getResult() != null && getModel().getResult().getVideos() != null && getModel().getResult().getVideos().size() > 0) {
                adapter.setCourses(getModel().getResult().getVideos());
                hideError();
            } else {
                showError(BaseErrorView.ErrorType.NoData);
            }
        }

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        Object item = adapterView.getAdapter().getItem(i);
        // Only Course rows open the course page.
        if (item != null && item instanceof Course) {
            ActivityNavigator.openCourseDefault(getHostActivity(), (Course) item);
        }
    }
}
