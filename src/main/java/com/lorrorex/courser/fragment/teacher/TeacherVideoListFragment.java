/*
 * Shows a teacher's course list with pull-to-refresh and load-more, built on the shared list
 * fragment base and a TeacherVideoListModel instance fetched by this fragment's event key.
 * onCreate resolves teacherId from the arguments or from the globally selected teacher. getModel
 * pushes that id into the model before each use, and onResume, pull-to-refresh and teacher-data
 * events all reload through onRetry. Load results arrive as LoadDataCompletedEvent or
 * LoadDataErrorEvent with a matching event key and drive the footer, the error view and the
 * adapter. Watch-count events update the cached teacher and the course counts held by
 * TeacherMainModel.
 */
package com.lorrorex.courser.fragment.teacher;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.teacher.CourseListAdapter;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.LoadTeacherMainDataCompletedEvent;
import com.lorrorex.courser.bean.VideoWatchCountChangedEvent;
import com.lorrorex.courser.fragment.shared.RefreshLoadMoreListFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.TeacherMainModel;
import com.lorrorex.courser.model.TeacherVideoListModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.model.contact.TeacherCourseData;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.widget.CustomListView;
import com.lorrorex.xshchkt.R;

/**
 * 老师主页课程列表界面。
 * <p/>
 */
public class TeacherVideoListFragment extends RefreshLoadMoreListFragment<TeacherCourseData> {

    /**
     * fragment参数中表示当前老师id的key。
     */
    public final static String TEACHER_ID_KEY = "teacherId";

    /**
     * createAdapter returns this field, which stays null until initData has run.
     */
    private CourseListAdapter adapter;

    /**
     * The teacher whose courses are listed. It is resolved in onCreate, compared against the
     * teacherId of incoming events, and copied into the model on every getModel call.
     */
    public int teacherId;

    /**
     * Teacher entry taken from TeacherMainModel. It can be null when that model has no entry yet,
     * and the watch-count handler then retries the lookup.
     */
    private Teacher teacher;

    private CustomListView videoListView;

    private ViewGroup rootView;

    /**
     * Fetched with this fragment's event key by whichever of getModel or initViews runs first.
     */
    protected TeacherVideoListModel videoListModel;

    private Teacher findTeacher() {
        return TeacherMainModel.getInstance().getTeacher(teacherId);
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loading state stays up until one of the load event handlers below hides it or shows
        // another state.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_teacher_videolistfragment, null);
        showError(BaseErrorView.ErrorType.Loading);
        return rootView;
    }


    @Override
    protected int getHeadBarHeight() {
        // Returns 0, so no head-bar height is taken into account for this list.
        return 0;
    }

    @Override
    protected int getListViewId() {
        return R.id.teacher_main_video_listview;
    }

    @Override
    protected void initData() {
        adapter = new CourseListAdapter(getHostActivity());
        // Looked up from rootView, so createContentView must already have inflated the layout.
        videoListView = (CustomListView) rootView.findViewById(R.id.teacher_main_video_listview);
        videoListView.setAdapter(adapter);
        videoListView.setRefreshTips(getHostActivity().getString(R.string.pull_to_refresh_refreshing_label),
                getHostActivity().getString(R.string.pull_to_refresh_refreshing_label));
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent's adapter rather than this.adapter, so the
                // position is resolved against whatever adapter the list actually uses. Items that
                // are not Course, and null items, are ignored.
                Object object = parent.getAdapter().getItem(position);
                if (object != null && object instanceof Course) {
                    ActivityNavigator.openCourseDefault(getHostActivity(), (Course) object);
                }
            }
        });
        // 打开下拉刷新
        videoListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh(CustomListView listView) {
                // Pull-to-refresh reloads through the same onRetry path as onResume and the
                // teacher-data event.
                onRetry();
            }
        });
    }

    @Override
    protected ModelBase<TeacherCourseData> getModel() {
        // The event handlers call getModel many times. Each call re-applies teacherId and the
        // filter key, so a changed teacherId takes effect on the next request.
        if (videoListModel == null) {
            videoListModel = TeacherVideoListModel.getInstance(getEventKey());
        }
        videoListModel.setTeacherId(teacherId);
        videoListModel.setCurrentFilterKey(getEventKey());
        return videoListModel;
    }

    @Override
    protected void initViews() {
        if (videoListModel == null) {
            videoListModel = TeacherVideoListModel.getInstance(getEventKey());
        }
        videoListModel.setEventKey(getEventKey());
    }

    @Override
    protected boolean shouldLoadFromCache() {
        // Data always comes from the network. Together with onRetry in onResume, this means the
        // list reloads every time the fragment resumes.
        return false;
    }

    @Override
    protected String getEventKey() {
        // The key is the model's class name, so every instance of this fragment shares one key and
        // reacts to the same load events.
        return TeacherVideoListModel.class.getSimpleName();
    }

    @Override
    protected BaseAdapter createAdapter() {
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // -1 marks a missing argument, and the selected teacher then fills it in. With
            // arguments but no selected teacher, teacherId stays -1. With no arguments and no
            // selected teacher, it keeps its default of 0.
            teacherId = getArguments().getInt(TEACHER_ID_KEY, -1);
            if (teacherId == -1) {
                if (GlobalData.getInstance().getSelectedTeacher() != null) {
                    teacherId = GlobalData.getInstance().getSelectedTeacher().teacher_id;
                }
            }
        } else {
            if (GlobalData.getInstance().getSelectedTeacher() != null) {
                teacherId = GlobalData.getInstance().getSelectedTeacher().teacher_id;
            }
        }
        // Looked up here, and looked up again when a watch-count event arrives while it is missing.
        teacher = findTeacher();
    }

    public void onEvent(LoadTeacherMainDataCompletedEvent event) {
        // Reloads only when main data for this same teacher finishes. For example, teacherId 12
        // reloads on event.teacherId 12 and ignores 13.
        if (event != null && teacherId == event.teacherId) {
            onRetry();
        }
    }

    public void onEvent(VideoWatchCountChangedEvent event) {
        if (event != null && !TextUtils.isEmpty(event.getEventKey()) && teacherId == event.teacherId) {
            if (teacher == null) {
                teacher = findTeacher();
            }
            if (teacher != null) {
                // A negative teacherPlayTimes means no subscriber has counted this play yet. The
                // local count goes up by one and is written back into the event, so later
                // subscribers reuse it instead of counting again. Example: with -1 and
                // video_play_times 40, both become 41. A value such as 41 that is already set is
                // copied in directly.
                if (event.teacherPlayTimes < 0) {
                    teacher.video_play_times++;
                    event.teacherPlayTimes = teacher.video_play_times;
                } else {
                    teacher.video_play_times = event.teacherPlayTimes;
                }
            }
            // The list is redrawn only when TeacherMainModel returns true for this video, count
            // and teacher.
            boolean updated = TeacherMainModel.getInstance().updatedCourseWatchCount(event.videoId, event.watchCount, event.teacherId);
            if (updated) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onEvent(LoadDataCompletedEvent event) {
        if (event != null && getEventKey().equals(event.getEventKey())) {
            // A true result from handleCommonStatus means the response carried a status that the
            // handler dealt with itself. The fragment then shows the network state and skips the
            // list update.
            if (getModel() != null && getModel().getResult() != null
                    && CommonResponseHandler.handleCommonStatus(getHostActivity(), getModel().getResult().getStatus(), getModel().getResult().getErrorInfo())) {
                showError(BaseErrorView.ErrorType.NetworkNotAvailable);
            } else {
                switch (event.getType()) {
                    case LoadMore:
                        // The footer is set to 1 when the model reports more pages and to 0
                        // otherwise.
                        listView.setHas(getModel().hasMore() ? 1 : 0);
                        break;
                    case Refresh:
                        listView.resetFooterText();
                        // A refresh with at least one video hides the error view. An empty or
                        // missing list shows NoData.
                        if (getModel().getResult() != null && getModel().getResult().getVideos() != null && getModel().getResult().getVideos().size() > 0) {
                            hideError();
                        } else {
                            showError(BaseErrorView.ErrorType.NoData);
                        }
                        break;
                }
                // The adapter receives only non-empty lists, so an empty result leaves the courses
                // it already held.
                if (getModel().getResult() != null && getModel().getResult().getVideos() != null && getModel().getResult().getVideos().size() > 0) {
                    adapter.setCourses(getModel().getResult().getVideos());
                }
            }
        }
    }

    @Override
    public void onEvent(LoadDataErrorEvent event) {
        if (event != null && event.getEventKey().equals(getEventKey())) {
            switch (event.getType()) {
                case LoadMore:
                    // A failed load-more keeps the current rows and updates the footer. It shows a
                    // toast only when the device is offline.
                    listView.setHas(getModel().hasMore() ? 1 : 0);
                    if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                        showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
                    }
                    break;
                case Refresh:
                    listView.resetFooterText();
                    // If earlier data is still in the model, the list stays visible and the
                    // offline state appears only when the network is down. With no data, an
                    // offline device shows NetworkNotAvailable and anything else shows the generic
                    // Error.
                    if (getModel() != null && getModel().getResult() != null && !getModel().isEmpty()) {
                        hideError();
                        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                            showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                        }
                    } else {
                        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                            showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                        } else {
                            showError(BaseErrorView.ErrorType.Error);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so counts changed elsewhere are fetched again.
        onRetry();
    }

}
