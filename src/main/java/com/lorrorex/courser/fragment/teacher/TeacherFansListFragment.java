/*
 * Shows a teacher's fans and a top-contribution ranking inside the teacher home page. onCreate
 * resolves the teacher id, and initViews either shows a network error or asks TeacherMainModel to
 * load the data. Results come back through onEvent handlers matched on that id, which redraw both
 * lists. Each ListView gets an explicit height, computed from the adapter's row offset plus
 * dividers, so it is laid out at full length rather than sized by its layout. Loading more fans
 * starts from onShown, and isLoadingMore blocks a second request until LoadTeacherFansMoreEvent
 * clears it.
 */
package com.lorrorex.courser.fragment.teacher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.teacher.FansAdapter;
import com.lorrorex.courser.bean.LoadTeacherFansMoreEvent;
import com.lorrorex.courser.bean.LoadTeacherMainDataCompletedEvent;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.fragment.user.FollowTeacherListFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.TeacherMainModel;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.xshchkt.R;

public class TeacherFansListFragment extends StickyScrollViewBaseFragment {

    /**
     * Argument key read in onCreate; a missing value falls back to the globally selected teacher.
     */
    public static final String ARG_TEACHER_ID = "teacherId";
    private View rootView;
    private ListView fansListView;
    private ListView topContributionListView;
    private FansAdapter fansAdapter;
    private FansAdapter topContributionAdapter;
    /**
     * 老师id
     */
    public int teacherId;

    private Teacher teacher;
    /**
     * True from the moment tryLoadMore sends a request until the matching LoadTeacherFansMoreEvent
     * arrives, so onShown and tryLoadMore never start a second request meanwhile.
     */
    private boolean isLoadingMore = false;
    private View loadingMoreView = null;
    private View topContributionContainer = null;
    private View bottomEmptyView = null;

    /**
     * Resizes the fans list after more fans arrive without calling setData. Example: getFanOffset
     * returns 600 for 5 fans and the divider is 2, so the height is 600 + 4 × 2 = 608. The adapter
     * is notified after the resize so the rows rebind.
     */
    private void updateFansListHeight(Teacher teacher) {
        if (teacher == null || teacher.fans == null || teacher.fans.size() == 0) {
            return;
        }
        int fanListHeight = fansAdapter.getFanOffset(teacher.getTeacherFans() == null ? 0 : teacher.getTeacherFans().size());
        ViewGroup.LayoutParams layoutParams = fansListView.getLayoutParams();
        layoutParams.height = fanListHeight + (fansAdapter.getCount() - 1) * fansListView.getDividerHeight();
        fansListView.setLayoutParams(layoutParams);
        fansAdapter.notifyDataSetChanged();
    }

    private void initViews(View view) {
        loadingMoreView = view.findViewById(R.id.loadingmore);
        // INVISIBLE rather than GONE, so the footer keeps its space and the layout does not jump
        // when loading starts.
        loadingMoreView.setVisibility(View.INVISIBLE);

        fansAdapter = new FansAdapter(getHostActivity());
        fansAdapter.setHighlightIndex(this.teacherId);
        fansAdapter.setSelectable(false);
        fansListView = (ListView) view.findViewById(R.id.teacher_main_fans_listview);
        fansListView.setFocusable(false);
        fansListView.setFocusableInTouchMode(false);
        fansListView.setAdapter(fansAdapter);
        fansListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (fansAdapter.getFan(position) == null) {
                    return;
                }
            }
        });

        topContributionContainer = view.findViewById(R.id.teacher_main_fans_top_contribution_container);
        topContributionListView = (ListView) view.findViewById(R.id.teacher_main_fans_top_contribution_listview);
        topContributionAdapter = new FansAdapter(getHostActivity());
        topContributionAdapter.setMode(FansAdapter.MODE_RANK);
        topContributionAdapter.setHighlightIndex(this.teacherId);
        topContributionAdapter.setSelectable(false);
        topContributionListView.setFocusable(false);
        topContributionListView.setFocusableInTouchMode(false);
        topContributionListView.setAdapter(topContributionAdapter);
        topContributionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (topContributionAdapter.getFan(position) == null) {
                    return;
                }
            }
        });
        bottomEmptyView = view.findViewById(R.id.teacher_main_fans_bottom_empty);
        // The error view must be attached before setErrorListener and applyContentHeight below,
        // because both use errorView directly.
        attachErrorView((ViewGroup)view);

        errorView.setErrorListener(new BaseErrorView.ErrorListener() {
            @Override
            public void onRetry() {
                requestTeacherData();
            }
        });

        // Without a network the fragment shows the network error at once and sends no request; the
        // retry button then calls requestTeacherData.
        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            showError(BaseErrorView.ErrorType.NetworkNotAvailable);
        } else {
            requestTeacherData();
        }

        applyContentHeight();
    }


    private void showTeacherData(Teacher teacher) {
        // A null teacher or an empty fan list shows NoData instead of the lists. The adapter may
        // hold the same list that just lost its last fan (unfollow), so it is told of the change.
        if (teacher == null || teacher.fans == null || teacher.fans.size() == 0) {
            if (fansAdapter != null) {
                fansAdapter.notifyDataSetChanged();
            }
            showError(BaseErrorView.ErrorType.NoData);
            return;
        }
        hideError();
        // rootView is null until onCreateView runs, so data that arrives earlier only changes the
        // error state and is drawn later from onCreateView.
        if (rootView == null) {
            return;
        }

        fansAdapter.setData(teacher.getTeacherFans());
        int fanListHeight = fansAdapter.getFanOffset(teacher.getTeacherFans() == null ? 0 : teacher.getTeacherFans().size());
        ViewGroup.LayoutParams layoutParams = fansListView.getLayoutParams();
        // The chained assignment keeps the fans list height so the comparison with the content
        // height below can use it.
        int fansTotalHeight = layoutParams.height = fanListHeight + (fansAdapter.getCount() - 1) * fansListView.getDividerHeight();
        fansListView.setLayoutParams(layoutParams);

        int topContributionHeight = 0;
        // With no top-contribution fans the container is hidden and its height stays 0, so only
        // the fans list counts toward filling the page.
        if (teacher.getTopContributionFans() != null && teacher.getTopContributionFans().size() > 0) {
            topContributionContainer.setVisibility(View.VISIBLE);
            topContributionAdapter.setData(teacher.getTopContributionFans());
            int topContributionOffset = topContributionAdapter.getFanOffset(teacher.getTopContributionFans() == null ? 0 : teacher.getTopContributionFans().size());
            ViewGroup.LayoutParams topContirbutionLayoutParams = topContributionListView.getLayoutParams();
            topContributionHeight = topContributionOffset + (topContributionAdapter.getCount() - 1) * topContributionListView.getDividerHeight();
            topContirbutionLayoutParams.height = topContributionHeight;
            topContributionListView.setLayoutParams(topContirbutionLayoutParams);
        } else {
            topContributionContainer.setVisibility(View.GONE);
        }

        int contentHeight = getContentHeight();
        // Example: a fans list of 400 plus a ranking of 200 against a content height of 1000 is
        // too short, so the load-more footer is removed and the bottom blank view is shown at the
        // full content height of 1000, not at the 400 difference.
        if (fansTotalHeight + topContributionHeight < contentHeight) {
            // 列表高度小于内容高度时显示底部空白
            loadingMoreView.setVisibility(View.GONE);
            bottomEmptyView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams bottomEmptyViewLayoutParams = bottomEmptyView.getLayoutParams();
            bottomEmptyViewLayoutParams.height = contentHeight;
            bottomEmptyView.setLayoutParams(bottomEmptyViewLayoutParams);
        }
    }

    private void requestFansMore() {
        TeacherMainModel.getInstance().loadTeacherFansMore(teacherId);
    }

    private boolean hasFansMore() {
        return TeacherMainModel.getInstance().isHasTeacherFansMore(teacherId);
    }

    private Teacher fetchTeacher() {
        return TeacherMainModel.getInstance().getTeacher(teacherId);
    }

    private void requestTeacherData() {
        showError(BaseErrorView.ErrorType.Loading);
        TeacherMainModel.getInstance().loadData(String.valueOf(teacherId));
    }

    private void hideLoadingMore() {
        isLoadingMore = false;
        if (loadingMoreView != null) {
            loadingMoreView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
    }

    @Override
    public void onShown() {
        super.onShown();
        // Each time the page is shown, it loads the next page of fans if the model reports more
        // and no request is pending.
        if (!isLoadingMore && canLoadMore()) {
            tryLoadMore();
        }
    }

    public boolean canLoadMore() {
        return hasFansMore();
    }

    public void tryLoadMore() {
        // Offline it only shows a toast, and isLoadingMore stays false so a later call can try
        // again.
        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
            return;
        }
        if (!isLoadingMore) {
            isLoadingMore = true;
            requestFansMore();
            if (loadingMoreView != null) {
                loadingMoreView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // -1 marks a missing argument and falls back to the selected teacher; if that is also
            // null, teacherId keeps its default of 0.
            teacherId = bundle.getInt(ARG_TEACHER_ID, -1);
            if (teacherId == -1 && GlobalData.getInstance().getSelectedTeacher() != null) {
                teacherId = GlobalData.getInstance().getSelectedTeacher().teacher_id;
            }
        } else {
            if (GlobalData.getInstance().getSelectedTeacher() != null) {
                teacherId = GlobalData.getInstance().getSelectedTeacher().teacher_id;
            }
        }

        // May be null when the model has not loaded this teacher yet; onCreateView then shows only
        // the loading state started by initViews.
        teacher = fetchTeacher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_teacher_fanslistfragment, null);
        initViews(rootView);
        if (teacher != null) {
            showTeacherData(teacher);
        }
        return rootView;
    }

    public void onEvent(LoadTeacherFansMoreEvent event) {
        if (event == null || teacherId != event.teacherId) {
            return;
        }
        // Uses the teacher held in the field, not a fresh fetchTeacher, then clears isLoadingMore
        // and hides the footer.
        updateFansListHeight(teacher);
        hideLoadingMore();
    }

    public void onEvent(LoadTeacherMainDataCompletedEvent event) {
        if (event == null || teacherId != event.teacherId) {
            return;
        }

        // The error view is hidden first; showTeacherData shows NoData again if the fetched
        // teacher has no fans. A null fetch leaves the old teacher and lists in place.
        hideError();
        Teacher newTeacher = fetchTeacher();
        if (newTeacher != null) {
            teacher = newTeacher;
            showTeacherData(newTeacher);
        }
    }

    public void onEvent(RefreshDataEvent event) {
        // Reacts only to refreshes keyed with FollowTeacherListFragment's simple name, such as
        // after a follow change; a null refetch then shows NoData.
        if (event == null || !FollowTeacherListFragment.class.getSimpleName().equals(event.getEventKey())) {
            return;
        }
        teacher = fetchTeacher();
        showTeacherData(teacher);
    }

    public void onEvent(LoadDataErrorEvent event) {
        // The model keys error events with the teacher id as a string, the same form loadData
        // receives in requestTeacherData.
        if (event == null || !String.valueOf(this.teacherId).equals(event.getEventKey())) {
            return;
        }
        showError(BaseErrorView.ErrorType.NetworkNotAvailable);
    }

}
