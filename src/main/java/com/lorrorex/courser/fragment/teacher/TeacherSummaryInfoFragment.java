/*
 * Shows a summary of the teacher selected in GlobalData, loading details through the
 * TeacherMainModel singleton keyed by that teacher's id as a string. Completion and error arrive
 * as bus events matched against the id, and a gift refresh event triggers a reload.
 */
package com.lorrorex.courser.fragment.teacher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.bean.LoadTeacherMainDataCompletedEvent;
import com.lorrorex.courser.bean.RefreshGiftEvent;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.TeacherMainModel;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.model.contact.TeacherDetailPageLayoutData;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.teacher.TeacherSummaryInfoView;
import com.lorrorex.xshchkt.R;

/**
 * 老师信息的fragment
 */
public class TeacherSummaryInfoFragment extends StickyScrollViewBaseFragment {
    private TeacherSummaryInfoView summaryInfoView;
    private Teacher teacher;
    /**
     * Taken from the selected teacher in onCreate; stays 0 if none is selected.
     */
    private int teacherId;

    private void refreshData(Teacher data) {
        if (data != null) {
            summaryInfoView.setData(data);
        }
    }

    private void initViews(View rootView) {
        summaryInfoView = (TeacherSummaryInfoView) rootView.findViewById(R.id.teachersummaryinfoview);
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
        applyContentHeight();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teacher = GlobalData.getInstance().getSelectedTeacher();
        if(teacher != null){
            teacherId = teacher.teacher_id;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_teacher_summaryinfofragment, null);
        initViews(rootView);
        return rootView;
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Starting a load, and showing the loading state, are both skipped while the model is
        // already loading this teacher, so repeated refresh events do not start overlapping loads.
        if (!TeacherMainModel.getInstance().isLoadingData(String.valueOf(teacherId))) {
            showErrorState(BaseErrorView.ErrorType.Loading);
            TeacherMainModel.getInstance().loadData(String.valueOf(teacherId));
        }
    }

    public void onEvent(LoadTeacherMainDataCompletedEvent event) {
        // Matched by numeric id. onLoadCompleted runs even when the model returns no teacher.
        if (event == null || teacherId != event.teacherId) {
            return;
        }
        Teacher data = getTeacher();
        if (data != null) {
            teacher = data;
            refreshData(teacher);
        }
        onLoadCompleted();
    }

    /**
     * 从模型里获取数据
     */
    private Teacher getTeacher() {
        // Looks up by the cached teacher's id, so it needs the teacher set in onCreate.
        return TeacherMainModel.getInstance().getTeacher(teacher.teacher_id);
    }

    public void onEvent(RefreshGiftEvent event) {
        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            showErrorState(BaseErrorView.ErrorType.NetworkNotAvailable);
            return;
        } else {
            loadData();
        }
    }

    public void onEvent(LoadDataErrorEvent event) {
        // The error key is a string, compared with teacherId converted the same way loadData
        // converts it.
        if (event == null || !String.valueOf(teacherId).equals(event.getEventKey())) {
            return;
        }
        showErrorState(BaseErrorView.ErrorType.NetworkNotAvailable);
    }

    /**
     * Forwards the section order to the view. Calls made before onCreateView are dropped, because
     * the view is still null then.
     */
    public void setPageLayoutData(TeacherDetailPageLayoutData pageLayoutData) {
        if (summaryInfoView != null) {
            summaryInfoView.setPageOrderFromPageLayoutData(pageLayoutData);
        }
    }
}
