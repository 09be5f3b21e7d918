/*
 * Lists the teachers the signed-in user follows, with pull-to-refresh, load-more and an
 * empty-state tip, loading through the MyFollowTeachersModel singleton under this fragment's event
 * key. A long press offers to unfollow. On success, cancelFollow posts a RemoveDataEvent, which
 * this fragment's own handler picks up to drop the teacher from the model's list and redraw.
 * Refresh requests and watch-count changes also arrive as events, and tapping a row opens that
 * teacher's home page.
 */
package com.lorrorex.courser.fragment.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.mylexue.FollowTeachersAdapter;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.bean.RemoveDataEvent;
import com.lorrorex.courser.bean.VideoWatchCountChangedEvent;
import com.lorrorex.courser.fragment.shared.RefreshLoadMoreListFragment;
import com.lorrorex.courser.model.MyFollowTeachersModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.model.contact.TeacherData;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.mylexue.FollowTeachersItemView;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * 关注老师界面。
 * <p/>
 */
public class FollowTeacherListFragment extends RefreshLoadMoreListFragment<TeacherData> implements AdapterView.OnItemLongClickListener {

    /**
     * Created once in initData and kept for later view setups. createAdapter returns this field.
     */
    private FollowTeachersAdapter adapter;

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(R.layout.fragment_user_myonfollowteacherlistfragment, null);
    }

    @Override
    protected int getListViewId() {
        return R.id.teacherfragmen_listview;
    }

    @Override
    protected void initData() {
        if (adapter == null) {
            adapter = new FollowTeachersAdapter(getHostActivity());
        }
        listView.setRefreshTips(getHostActivity().getString(R.string.pull_init_teacher_label),
                getHostActivity().getString(R.string.pull_refresh_teacher_label));
        // Long presses go to onItemLongClick, and plain taps go to onItemClick.
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected ModelBase<TeacherData> getModel() {
        return MyFollowTeachersModel.getInstance();
    }

    @Override
    protected void initViews() {
        // The singleton is reset on each view setup, so data left from an earlier visit is
        // dropped. It is then tagged with this fragment's key so that its load events reach this
        // fragment.
        MyFollowTeachersModel.reset();
        MyFollowTeachersModel.getInstance().setEventKey(getEventKey());
    }


    @Override
    protected boolean shouldLoadFromCache() {
        return false;
    }

    @Override
    protected String getEventKey() {
        return FollowTeacherListFragment.class.getSimpleName();
    }

    @Override
    protected BaseAdapter createAdapter() {
        return adapter;
    }

    public void onEvent(RefreshDataEvent event) {
        if (event != null && getEventKey().equals(event.getEventKey())) {
            showError(BaseErrorView.ErrorType.Loading);
            // Re-tags the shared singleton with this fragment's key before reloading, so the
            // resulting load events match getEventKey.
            MyFollowTeachersModel.getInstance().setEventKey(getEventKey());
            onRetry();
        }
    }

    public void onEvent(RemoveDataEvent event) {
        if (event != null) {
            // Handles only removals keyed with FollowTeachersItemView's simple name, as
            // cancelFollow posts them, and only while the model holds a non-empty teacher list.
            if (FollowTeachersItemView.class.getSimpleName().equals(event.getEventKey()) && getModel().getResult() != null && getModel().getResult().getTeachers() != null && getModel().getResult().getTeachers().size() > 0) {
                List<Teacher> list = getModel().getResult().teachers;
                Teacher teacher = null;
                // The first teacher whose id equals event.getId() is removed from the model's own
                // list, so redraws no longer include it. If no teacher matches, nothing changes.
                for (Teacher t : list) {
                    if (t.teacher_id == event.getId()) {
                        teacher = t;
                        break;
                    }
                }
                if (teacher != null) {
                    list.remove(teacher);
                    // When the last teacher is removed (size going from 1 to 0), the empty tip is
                    // shown instead of a redraw.
                    if (list.size() > 0) {
                        adapter.setData(getModel().getResult());
                    } else {
                        showErrorWithResources(BaseErrorView.ErrorType.NoData,0,R.string.main_tip_empty);
                    }
                }
            }
        }
    }

    public void onEvent(VideoWatchCountChangedEvent event) {
        // Events need a non-empty key and a teacherId of 0 or more. For example, teacherId -1 is
        // ignored.
        if (event != null && !TextUtils.isEmpty(event.getEventKey()) && event.teacherId >= 0) {
            // The model returns an int. A positive value triggers a redraw. If no earlier
            // subscriber filled teacherPlayTimes (it is still negative), that value is written
            // into the event for later subscribers.
            int watchCount = MyFollowTeachersModel.getInstance().updatedCourseWatchCount(event.teacherId,
                    event.teacherPlayTimes);
            if (watchCount > 0 && adapter != null) {
                // 更新老师的累计观看次数
                adapter.notifyDataSetChanged();
            }
            if (event.teacherPlayTimes < 0) {
                event.teacherPlayTimes = watchCount;
            }
        }
    }


    @Override
    public void onEvent(LoadDataCompletedEvent event) {
        if (event != null && getEventKey().equals(event.getEventKey())) {
            if (getModel() != null && getModel().getResult() != null) {
                // The status goes to the common handler for its side effects only. Its result does
                // not stop the base handling or the adapter update that follow.
                CommonResponseHandler.handleCommonStatus(getHostActivity(), getModel().getResult().getStatus(), getModel().getResult().getErrorInfo());
            }
            super.onEvent(event);
            // Runs after the base class has handled the event. A non-empty teacher list replaces
            // the adapter data, and an empty or missing list shows the empty tip.
            if (getModel().getResult() != null && getModel().getResult().getTeachers() != null && getModel().getResult().getTeachers().size() > 0) {
                adapter.setData(getModel().getResult());
            } else {
                showErrorWithResources(BaseErrorView.ErrorType.NoData,0,R.string.main_tip_empty);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        if (item != null && item instanceof Teacher) {
            ActivityNavigator.openTeacherHome(getHostActivity(), (Teacher) item);
        }
    }


    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
        // Item 0 unfollows and item 1 only dismisses the dialog. Returning true consumes the long
        // press, so the normal item click does not also fire.
        AlertDialog dialog = new AlertDialog.Builder(getHostActivity())
                .setItems(new String[]{"取消关注", "取消"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The teacher is read at the position captured when the long press
                            // happened.
                            Teacher teacher = (Teacher) parent.getAdapter().getItem(position);
                            cancelFollow(teacher);
                            CourserApplication.getAppDelegate().onEvent("CancelFollow");
                        }
                    }
                }).create();
        dialog.show();

        return true;
    }

    /**
     * 取消关注老师。
     *
     * @param teacher 要取消关注的老师
     */
    private void cancelFollow(final Teacher teacher) {
        if (teacher != null) {
            // The unfollow URL is filled with the teacher id and the current session id, then sent
            // as a GET.
            String url = String.format(ApiUrls.unfollowUrl, teacher.teacher_id, SignInUser.getInstance().getSessionId());
            Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
                @Override
                public void onResponse(ContractBase contractBase) {
                    if (contractBase != null) {
                        // A true result means the common handler already dealt with the status, so
                        // no toast is shown here.
                        if (!CommonResponseHandler.handleCommonStatus(getActivity(), contractBase.status, contractBase.error_info)) {
                            if (contractBase.isSeccuss()) {
                                ToastUtil.getInstance().show(getActivity(),
                                        "已经取消关注", ToastUtil.ToastType.DONE);
                                // The row is not removed directly. It leaves the list through this
                                // fragment's RemoveDataEvent handler.
                                EventBus.getDefault().post(RemoveDataEvent.build(FollowTeachersItemView.class.getSimpleName(), teacher.teacher_id));
                            } else {
                                showOperationFailed();
                            }
                        }
                    } else {
                        showOperationFailed();
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network failure shows two toasts: first the network message, then the
                    // generic failure.
                    String message = ErrorMessages.getNoNetworkMessage(volleyError,getActivity());
                    ToastUtil.getInstance().show(getActivity(), message, ToastUtil.ToastType.ERROR);
                    showOperationFailed();
                }
            };
            GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(Request.Method.GET, url,
                    ContractBase.class, null, listener, errorListener);
            RequestManager.add(request, this);
        }
    }

    private void showOperationFailed() {
        ToastUtil.getInstance().show(getActivity(), "操作失败", ToastUtil.ToastType.ERROR);
    }
}
