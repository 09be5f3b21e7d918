/*
 * Shows a teacher's courses as cards in a pull-to-refresh, load-more list, filled from the shared
 * TeacherRoleMainModel singleton. Loads are started through the model, and their results arrive as
 * bus events filtered by the model's event key or by teacherId; refreshData then hands the course
 * list to the adapter. Watch-count events keep the teacher's play total and the per-course counts
 * in step. The model is reloaded every time the fragment resumes, in addition to the load started
 * while the views are built.
 */
package com.lorrorex.courser.fragment.teacher;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.teacher.CourseCardAdapter;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.LoadTeacherCourseMoreEvent;
import com.lorrorex.courser.bean.VideoWatchCountChangedEvent;
import com.lorrorex.courser.fragment.shared.ModelBaseFragment;
import com.lorrorex.courser.model.TeacherRoleMainModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.TeacherRole;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.widget.CustomListView;
import com.lorrorex.xshchkt.R;

/**
 * Teacher Role 下的视频列表页
 */
public class TeacherRoleVideoListFragment extends ModelBaseFragment {

    public static final String TEACHER_ID_KEY = "teacherId";
    public int teacherId;
    private CustomListView videoListView;
    private CourseCardAdapter videoAdapter;
    private View rootView;
    private TeacherRole teacher;
    private int pendingCount = 0;

    /**
     * 初始化所有的view
     */
    private void initViews(View rootView) {
        videoAdapter = new CourseCardAdapter(getHostContext());

        videoListView = (CustomListView) rootView.findViewById(R.id.teacher_main_video_listview);
        videoListView.setAdapter(videoAdapter);
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows whose item is not a Course are ignored.
                final Object item = adapterView.getAdapter().getItem(position);

                if (item != null && item instanceof Course) {
                    ActivityNavigator.openCourseDefault(getHostContext(), (Course) item);
                }
            }
        });
        videoListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh(CustomListView listView) {
                refreshContent();
            }
        });
        videoListView.setOnLoadMoreListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreCourses();
            }

            @Override
            public boolean canLoadMore() {
                return hasMoreCourses();
            }
        });

        //初始化错误页面
        initErrorView((ViewGroup) rootView);
        modelErrorView.setErrorListener(new BaseErrorView.ErrorListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
        // Without a network the error view appears at once and no load starts.
        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            showErrorState(BaseErrorView.ErrorType.NetworkNotAvailable);
        } else {
            loadData();
        }
    }

    /**
     * Gives the adapter getTeacherCourse only when the videos field holds at least one entry and
     * the view exists; otherwise the adapter keeps its current data.
     */
    private void refreshData(TeacherRole data) {
        if (data != null && data.videos != null && data.videos.size() != 0) {
            if (rootView == null) {
                return;
            }
            videoAdapter.setData(data.getTeacherCourse());
        }
    }

    private void loadMoreCourses() {
        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
            return;
        } else {
            TeacherRoleMainModel.getInstance().loadTeacherCourseMore();
        }
    }

    private boolean hasMoreCourses() {
        return TeacherRoleMainModel.getInstance().isHasTeacherCourseMore();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teacher = getTeacher();
        if (teacher != null) {
            teacherId = Integer.valueOf(teacher.teacher_id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_teacher_role_videolistfragment, null);
        initViews(rootView);
        refreshData(teacher);
        return rootView;
    }

    /**
     * Only repaints, and only for this teacher; the adapter is given no new list.
     */
    public void onEvent(LoadTeacherCourseMoreEvent event) {
        if (event == null) {
            return;
        }
        if (teacherId != event.teacherId) {
            return;
        }
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Needs a non-empty event key and a matching teacherId. A negative teacherPlayTimes makes this
     * fragment bump the local count and write it back into the event, so later receivers of the
     * same event see it. For example, -1 with a stored 41 turns both into 42, while a value of 50
     * simply replaces the stored count.
     */
    public void onEvent(VideoWatchCountChangedEvent event) {
        if (event == null) {
            return;
        }
        String eventKey = event.getEventKey();
        if (TextUtils.isEmpty(eventKey)) {
            return;
        }
        if (teacherId != event.teacherId) {
            return;
        }
        if (event.teacherPlayTimes < 0) {
            teacher.video_play_times++;
            event.teacherPlayTimes = teacher.video_play_times;
        } else {
            teacher.video_play_times = event.teacherPlayTimes;
        }
        // The list is repainted only when the model reports that it changed a course's count.
        if (TeacherRoleMainModel.getInstance().updatedCourseWatchCount(event.videoId, event.watchCount)) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    private TeacherRole getTeacher() {
        return TeacherRoleMainModel.getInstance().getTeacher();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        showErrorState(BaseErrorView.ErrorType.Loading);
        TeacherRoleMainModel.getInstance().loadData();
    }

    public void onEvent(LoadDataCompletedEvent event) {
        if (event == null || event.getEventKey().compareTo(getEventKey()) != 0) {
            return;
        }
        switch (event.getType()) {
            default:
                TeacherRole data = getTeacher();
                if (data != null && CommonResponseHandler.handleCommonStatus(getHostContext(), data.getStatus(), data.getErrorInfo())) {
                    showErrorState(BaseErrorView.ErrorType.NetworkNotAvailable);
                    return;
                }
                // Unlike onCreate, this path does not update teacherId.
                if (data != null) {
                    teacher = data;
                    refreshData(data);
                }
                onLoadCompleted();
                break;
        }
    }

    private String getEventKey() {
        return TeacherRoleMainModel.getInstance().getEventKey();
    }

    public void onEvent(LoadDataErrorEvent event) {
        if (event == null || event.getEventKey().compareTo(getEventKey()) != 0) {
            return;
        }
        showErrorState(BaseErrorView.ErrorType.NetworkNotAvailable);
    }

    @Override
    protected int getPageType() {
        return 0;
    }

    /**
     * Reloads on every resume and shows the cached data in the meantime. On first display this
     * follows the load already started in initViews.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData();
        refreshData(teacher);
    }
}
