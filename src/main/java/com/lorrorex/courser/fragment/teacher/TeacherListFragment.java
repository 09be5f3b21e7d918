/*
 * Pull-to-refresh, load-more list of teachers filtered by a filterKey taken from the arguments.
 * Every request goes to the TeachersModel singleton under filterKey. Results come back as
 * LoadDataCompletedEvent or LoadDataErrorEvent, and only events whose key equals filterKey are
 * handled; the handlers then show the list, NoData or an error view. Other events reload the data
 * (refresh, video watch count), patch fan counts in the model's cached teachers (unfollow), or
 * reset the first-load flag (sign in and sign out). The host calls onResumeLoad and onPauseLoad
 * when the page becomes current or leaves.
 */
package com.lorrorex.courser.fragment.teacher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.adapter.teacher.TeacherAdapter;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.bean.RemoveDataEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.bean.SignOutEvent;
import com.lorrorex.courser.bean.VideoWatchCountChangedEvent;
import com.lorrorex.courser.fragment.shared.RefreshLoadMoreListFragment;
import com.lorrorex.courser.model.TeachersModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.model.contact.TeacherData;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.mylexue.FollowTeachersItemView;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.widget.CustomListView;
import com.lorrorex.xshchkt.R;

import java.util.List;

/**
 * 老师列表页面
 *
 */
public class TeacherListFragment extends RefreshLoadMoreListFragment<TeacherData> {

    protected TeachersModel teachersModel;
    private TeacherAdapter teacherAdapter;
    public static final String FILTER_KEY_ARG = "filterKey";
    private String filterKey;
    /**
     * True until a Refresh completes with teachers; sign-in and sign-out set it back to true.
     */
    private boolean isFirstLoad = true;

    private boolean isPageResumed = false;

    private List<Teacher> teachers;

    public static final int DEFAULT_TYPE = 1;

    /**
     * Makes the list visible again after an error branch hid it, and keeps the teachers so the
     * adapter and this field refer to the model's current list.
     */
    private void showTeacherData(TeacherData data) {
        hideError();

        listView.setVisibility(View.VISIBLE);

        teacherAdapter.setTeachers(data.getTeachers());
        teachers = data.getTeachers();
    }

    private void resetFirstLoad() {
        isFirstLoad = true;
    }

    private void reloadData() {
        showError(BaseErrorView.ErrorType.Loading);
        TeachersModel.getInstance().setEventKey(getEventKey());
        onRetry();
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(R.layout.fragment_teacher_teacherlistfragment, null);
    }

    @Override
    protected void onRetry() {
        // Used for the first load, retries and reloads; it always targets this fragment's
        // filterKey.
        TeachersModel.getInstance().loadTeacherData(filterKey, true);
    }

    @Override
    protected int getListViewId() {
        return R.id.teacherlistfragment_listview;
    }

    @Override
    protected void initData() {
        // The adapter is created only once, so a recreated view reattaches the same adapter and
        // its teachers.
        if (teacherAdapter == null){
            teacherAdapter = new TeacherAdapter(getHostActivity());
        }
        listView.setRefreshTips(getHostActivity().getString(R.string.pull_init_teacher_label),getHostActivity().getString(R.string.pull_refresh_teacher_label));
        listView.setAdapter(teacherAdapter);
    }

    @Override
    protected ModelBase<TeacherData> getModel() {
        return TeachersModel.getInstance();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean shouldLoadFromCache() {
        return false;
    }

    @Override
    protected String getEventKey() {
        // filterKey doubles as the event key; if it is null, the two load event handlers below
        // ignore every event.
        return filterKey;
    }

    @Override
    protected void loadMore() {
        TeachersModel.getInstance().loadTeacherDataMore(filterKey);
    }

    @Override
    protected ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected BaseAdapter createAdapter() {
        return getTeacherAdapter();
    }


    protected DataAdapter<Teacher> getTeacherAdapter() {
        return teacherAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.filterKey = bundle.getString(FILTER_KEY_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Load-more skips when the model is already loading this key, and the list asks the model
        // whether more pages exist for this key.
        listView.setOnLoadMoreListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!TeachersModel.getInstance().isLoading(filterKey)) {
                    TeacherListFragment.this.loadMore();
                }
            }
            @Override
            public boolean canLoadMore() {
                return TeachersModel.getInstance().hasMore(filterKey);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.teachers = null;
    }

    public void onEvent(RefreshDataEvent event) {
        // Reacts only to refreshes keyed with this class's simple name; it points the model's
        // event key at filterKey before reloading.
        if (event != null && TeacherListFragment.class.getSimpleName().equals(event.getEventKey())) {
            showError(BaseErrorView.ErrorType.Loading);
            TeachersModel.getInstance().setEventKey(getEventKey());
            onRetry();
        }
    }

    public void onEvent(RemoveDataEvent event) {
        TeacherData teacherData = TeachersModel.getInstance().getTeacherData(filterKey);
        // On an unfollow from FollowTeachersItemView, it lowers the matching teacher's fans_count
        // in the model's cached data. Example: 1 becomes 0, and 0 would become -1, so it is
        // clamped back to 0. The loop stops at the first matching id, and the adapter is then
        // given the list again to redraw.
        if (event != null && FollowTeachersItemView.class.getSimpleName().equals(event.getEventKey()) && teacherData != null
                && teacherData.getTeachers() != null) {
            if (teacherData.getTeachers().size() > 0) {
                for (Teacher teacher : teacherData.getTeachers()) {
                    if (teacher.teacher_id == event.getId()) {
                        teacher.fans_count = teacher.fans_count - 1;
                        if (teacher.fans_count < 0) {
                            teacher.fans_count = 0;
                        }
                        break;
                    }
                }

                teacherAdapter.setTeachers(teacherData.getTeachers());
            }
        }
    }

    public void onEvent(SignInEvent event) {
        if (event != null) {
            resetFirstLoad();
        }
    }

    public void onEvent(SignOutEvent event) {
        if (event != null) {
            resetFirstLoad();
        }
    }

    public void onEvent(VideoWatchCountChangedEvent event) {
        // Any change in video watch count reloads the list; the event itself is not inspected.
        onRetry();
    }

    /**
     * @param event 成功加载数据
     */
    //子overriding方法
    @Override
    public void onEvent(LoadDataCompletedEvent event) {
        if (event != null && filterKey != null && filterKey.equals(event.getEventKey())) {
            TeacherData teacherData = TeachersModel.getInstance().getTeacherData(filterKey);
            // When handleCommonStatus returns true for the response status, the list is scrolled
            // up and hidden and the network error view is shown instead of the data.
            if (teacherData != null && CommonResponseHandler.handleCommonStatus(this.listView.getContext(), teacherData.getStatus(), teacherData.getErrorInfo())) {
                listView.smoothScrollToPosition(0);
                listView.setVisibility(View.INVISIBLE);
                showError(BaseErrorView.ErrorType.NetworkNotAvailable);
            } else {
                switch (event.getType()) {
                    case LoadMore:
                        // Example: 45 teachers in total with 20 loaded sets 1 (more to load); 45
                        // of 45 sets 0.
                        listView.setHas(teacherData != null && teacherData.getTotalCount() > teacherData.getCurrentSize() ? 1 : 0);
                        break;
                    case Refresh:
                        listView.resetFooterText();
                        break;
                    case LoadFromCache:
                        break;
                }

                if (teacherData != null && teacherData.getTeachers() != null && teacherData.getTeachers().size() > 0) {
                    showTeacherData(teacherData);
                    // Cached teachers are still shown while offline, with a toast saying the
                    // network is unavailable.
                    if (event.getType() == LoadDataType.LoadFromCache && !NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                        showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
                    }
                    if (event.getType() == LoadDataType.Refresh) {
                        if (!isFirstLoad){
                            CourserUtils.parseSubjectId(filterKey);
                        }
                        // Cleared only on a Refresh that returned teachers, so the parseSubjectId
                        // call above runs from the second such refresh on.
                        isFirstLoad = false;
                    }
                } else {
                    // Data that is missing or empty hides the list and shows NoData, whatever the
                    // load type.
                    listView.smoothScrollToPosition(0);
                    listView.setVisibility(View.INVISIBLE);
                    showError(BaseErrorView.ErrorType.NoData);
                }
            }
        }
    }

    /**
     * load data from server failed
     *
     * @param event
     */
    //子overriding方法
    @Override
    public void onEvent(LoadDataErrorEvent event) {
        // Also requires listView, since every branch below uses it.
        if (event != null && filterKey != null && filterKey.equals(event.getEventKey()) && listView != null) {
            TeacherData teacherData = TeachersModel.getInstance().getTeacherData(filterKey);
            switch (event.getType()) {
                case LoadMore:
                    listView.setHas(teacherData != null && teacherData.getTotalCount() > teacherData.getCurrentSize() ? 1 : 0);
                    if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                        showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
                    }
                    break;
                case Refresh:
                    listView.resetFooterText();
                    // A failed refresh keeps any teachers already loaded on screen; with nothing
                    // loaded it shows the network error when offline and the generic error
                    // otherwise.
                    if (teacherData != null && teacherData.getCurrentSize() > 0) {
                        showTeacherData(teacherData);
                        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                            showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
                        }
                    } else {
                        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                            showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                        } else {
                            showError(BaseErrorView.ErrorType.Error);
                        }
                    }
                    break;
                case LoadFromCache:
                    // A failed cache load clears cacheFirstLoad.
                    cacheFirstLoad = false;
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onResumeLoad() {
        // Loads only when the model holds no teachers for filterKey, so returning to the page
        // keeps a list that is already loaded.
        TeacherData teacherData = TeachersModel.getInstance().getTeacherData(filterKey);
        if (teacherData == null || teacherData.getCurrentSize() <= 0) {
            showError(BaseErrorView.ErrorType.Loading);
            onRetry();
        }
        isPageResumed = true;
    }

    public void onPauseLoad() {
        isPageResumed = false;
    }

}
