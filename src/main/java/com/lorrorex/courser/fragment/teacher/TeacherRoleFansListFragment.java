/*
 * Shows a teacher's fans in a pull-to-refresh list whose header holds two short lists, top
 * contributors and assistants, all filled from the shared TeacherRoleMainModel singleton. The
 * fragment only asks the model to load. Results come back as bus events through the onEvent
 * methods, filtered by the model's event key or by teacherId, and then refreshData copies the
 * model's lists into the three FansAdapters. A FansEvent grants or revokes assistant status
 * through a network request; on success the fan's role and the model's lists are edited in place
 * and redrawn. onCreate must run before onCreateView, because the adapters are set up with the
 * teacherId read there.
 */
package com.lorrorex.courser.fragment.teacher;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.teacher.FansAdapter;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.FansEvent;
import com.lorrorex.courser.bean.LoadTeacherFansMoreEvent;
import com.lorrorex.courser.fragment.shared.ModelBaseFragment;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.TeacherRoleMainModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.TeacherRole;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.widget.CustomListView;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.xshchkt.R;

/**
 * Teacher Role 下的粉丝列表页
 */
public class TeacherRoleFansListFragment extends ModelBaseFragment {
    public static final String TEACHER_ID_KEY = "teacherId";
    private ListView topContributionListView;
    private ListView assistantsListView;
    private CustomListView fansListView;
    private FansAdapter fansAdapter;
    private FansAdapter topContributionAdapter;
    private FansAdapter assistantsAdapter;
    /**
     * Assigned in onCreateView before initViews runs, and refreshData does nothing while it is
     * null.
     */
    private View rootView;
    /**
     * Stays 0 until the model holds a teacher. Load-more events are matched
     * against this value.
     */
    public int teacherId;
    /**
     * Cached model snapshot. It is replaced on each completed load and edited in place by
     * changeFanRole after a role change.
     */
    private TeacherRole teacher;
    /**
     * 操作进度框
     */
    private Dialog progressDialog;

    /**
     * Wrappers around the two header lists; refreshData hides each one whose list is empty.
     */
    private View topContributionContainer = null;
    private View assistantsContainer = null;
    private View headerView = null;

    /**
     * 初始化所有的view
     */
    private void initViews(View rootView) {
        // All three adapters take teacherId as their highlight index here, so they get the value
        // read in onCreate; later changes to teacherId are not passed on to them.
        fansAdapter = new FansAdapter(getHostContext());
        fansAdapter.setHighlightIndex(teacherId);
        fansAdapter.setSelectable(true);

        fansListView = (CustomListView) rootView.findViewById(R.id.teacher_main_fans_listview);
        fansListView.setAdapter(fansAdapter);
        fansListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the list's headers (pull-to-refresh and the two lists above);
                // the list's own adapter maps it to the fan, and to null for a header.
                UserProfile uf = (UserProfile) parent.getItemAtPosition(position);
                if (uf != null) {
                    DialogUtils.showFansDetailWithFlags(getHostActivity(), uf);
                }
            }
        });
        // Pull-to-refresh goes through the base class's refreshContent rather than loadData.
        fansListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh(CustomListView listView) {
                refreshContent();
            }
        });
        // Load-more asks the model for the next page, and the model's LoadTeacherFansMoreEvent
        // then repaints the list. canLoadMore lets the list stop asking once the model reports no
        // more fans.
        fansListView.setOnLoadMoreListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreFans();
            }

            @Override
            public boolean canLoadMore() {
                return hasMoreFans();
            }
        });

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        headerView = inflater.inflate(R.layout.view_teacher_role_fans_list_header, null);
        topContributionContainer = headerView.findViewById(R.id.teacher_main_fans_top_contribution_container);
        topContributionListView = (ListView) headerView.findViewById(R.id.teacher_main_fans_top_contribution_listview);
        topContributionAdapter = new FansAdapter(getHostContext());
        topContributionAdapter.setHighlightIndex(teacherId);
        topContributionAdapter.setSelectable(true);
        // 贡献排行榜模式
        topContributionAdapter.setMode(FansAdapter.MODE_RANK);
        topContributionListView.setFocusable(false);//避免listview自动获取焦点
        topContributionListView.setFocusableInTouchMode(false);
        topContributionListView.setAdapter(topContributionAdapter);
        // This list has no header views of its own, so position indexes the adapter's fans
        // directly.
        topContributionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserProfile uf = topContributionAdapter.getFan(position);
                if (uf != null) {
                    DialogUtils.showFansDetailWithFlags(getHostActivity(), uf);
                }
            }
        });

        assistantsContainer = headerView.findViewById(R.id.teacher_main_assistants_container);
        assistantsListView = (ListView) headerView.findViewById(R.id.teacher_main_assistants_listview);
        assistantsAdapter = new FansAdapter(getHostContext());
        assistantsAdapter.setHighlightIndex(teacherId);
        assistantsAdapter.setSelectable(true);
        // 助教模式
        assistantsAdapter.setMode(FansAdapter.MODE_ASSISTANT);
        assistantsListView.setFocusable(false);//避免listview自动获取焦点
        assistantsListView.setFocusableInTouchMode(false);
        assistantsListView.setAdapter(assistantsAdapter);
        assistantsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserProfile uf = assistantsAdapter.getFan(position);
                if (uf != null) {
                    DialogUtils.showFansDetailWithFlags(getHostActivity(), uf);
                }
            }
        });

        // From here on the main list's positions start after this header, which is why its click
        // listener resolves items through the list rather than the adapter.
        fansListView.addHeaderView(headerView);

        //初始化错误页面
        initErrorView((ViewGroup) rootView);
        // Retry from the error view repeats the full load, showing the loading state again.
        modelErrorView.setErrorListener(new BaseErrorView.ErrorListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
        // Without a network the error view appears at once and no load starts. Otherwise the model
        // load begins, and its result arrives through onEvent(LoadDataCompletedEvent).
        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            showErrorState(BaseErrorView.ErrorType.NetworkNotAvailable);
        } else {
            loadData();
        }
    }

    /**
     * Copies the model's three lists into the adapters. Nothing changes unless data.fans has at
     * least one entry, so an empty fans list also leaves both header lists as they were.
     */
    private void refreshData(TeacherRole data) {
        if (data != null && data.fans != null && data.fans.size() != 0) {
            if (rootView == null) {
                return;
            }
            if (data.getTopContributionFans() != null && data.getTopContributionFans().size() > 0) {
                topContributionContainer.setVisibility(View.VISIBLE);
                // The list sits inside the main list's header, so it gets a fixed height that fits
                // every row: the adapter's offset for n rows plus n-1 dividers. With three fans,
                // an offset of 300 px and 2 px dividers, the height is 300 + 2 * 2 = 304 px.
                int totalHeight = topContributionAdapter.getFanOffset(data.getTopContributionFans() == null ? 0 : data.getTopContributionFans().size());
                ViewGroup.LayoutParams params = topContributionListView.getLayoutParams();
                params.height = totalHeight + topContributionListView.getDividerHeight() * (data.getTopContributionFans().size() - 1);
                topContributionListView.setLayoutParams(params);
                topContributionAdapter.setData(data.getTopContributionFans());
            } else {
                topContributionContainer.setVisibility(View.GONE);
            }
            if (data.getAssistants() != null && data.getAssistants().size() > 0) {
                assistantsContainer.setVisibility(View.VISIBLE);
                // Same sizing rule as the top-contribution list, using the assistants count.
                int totalHeight = assistantsAdapter.getFanOffset(data.getAssistants() == null ? 0 : data.getAssistants().size());
                ViewGroup.LayoutParams params = assistantsListView.getLayoutParams();
                params.height = totalHeight + assistantsListView.getDividerHeight() * (data.getAssistants().size() - 1);
                assistantsListView.setLayoutParams(params);
                assistantsAdapter.setData(data.getAssistants());
            } else {
                assistantsContainer.setVisibility(View.GONE);
            }
            // The main list is given getTeacherFans, while the guard above checks the fans field.
            fansAdapter.setData(data.getTeacherFans());
        }
    }


    /**
     * Sends the grant or revoke request for one fan, with isRevoke going into the URL as 0 for a
     * grant and 1 for a revoke. The network check comes before the null check, so a null fan still
     * produces the no-network toast when offline.
     */
    private void changeFanRole(final UserProfile fan, final int isRevoke) {
        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
            return;
        }
        if (fan == null) {
            return;
        }
        // The dialog is created once and reused. It cannot be dismissed by touch or by back, so it
        // stays up until the response or error listener closes it.
        if (progressDialog == null) {
            progressDialog = DialogManager.getInstance(context).showLoading(true, "正在执行操作...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // The fan is addressed by user_id when that is non-empty, and by chat_name otherwise.
        String targetChatName = TextUtils.isEmpty(fan.user_id) ? fan.chat_name : fan.user_id;
        Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
            @Override
            public void onResponse(ContractBase response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // When handleCommonStatus returns true, the failure toast is shown. A non-null
                // response that is not a success shows no toast at all.
                if (response != null && CommonResponseHandler.handleCommonStatus(context, response.status, response.error_info)) {
                    showToast(R.string.api_common_failed_tip, ToastUtil.ToastType.ERROR);
                } else if (response != null) {
                    if (response.isSeccuss()) {
                        // The branch depends on the fan's current role, not on isRevoke. A student
                        // becomes an admin and joins the assistants, and an admin returns to student
                        // and leaves them. The fans copy and the top-contribution copy in the
                        // model are updated as well, so all three lists agree after refreshView.
                        if (fan.isStudent()) {
                            //设为助教，更新列表
                            fan.role = UserProfile.CHAT_USER_ROLE_ADMIN;
                            // Relies on the cached teacher being loaded. Integer.valueOf throws
                            // NumberFormatException if teacher_id is not numeric.
                            fan.teacher_name = teacher.teacher_name;
                            fan.teacher_id = Integer.valueOf(teacher.teacher_id);
                            teacher.addAssistantFans(fan);
                            teacher.updateFans(fan);
                            teacher.updateTopContributionFans(fan);
                            refreshView();
                        } else if (fan.isAdmin()) {
                            //撤销助教。则取消助教，更新列表
                            fan.role = UserProfile.CHAT_USER_ROLE_STUDENT;
                            teacher.removeAssistantFans(fan);
                            teacher.updateFans(fan);
                            teacher.updateTopContributionFans(fan);
                            refreshView();
                        }
                        showToast(R.string.api_common_success_tip, ToastUtil.ToastType.DONE);
                    }
                } else {
                    showToast(R.string.api_common_failed_tip, ToastUtil.ToastType.ERROR);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the loading dialog through DialogManager instead of the progressDialog
                // field, then shows the message built from the Volley error.
                DialogManager.getInstance(context).dismissLoading();
                String errorDescription = ErrorMessages.getNoNetworkMessage(error, context);
                DialogUtils.showCustomAlertWithNullCheck(context, errorDescription, "", null);
            }
        };
        // The format arguments are, in order: the signed-in session id, teacherId, the isRevoke
        // flag and the target name.
        String theUrl = String.format(ApiUrls.chatGrantAdminUrl, SignInUser.getInstance()
                .getSessionId(), teacherId, isRevoke, targetChatName);
        GsonRequest<ContractBase> gsonRequest = new GsonRequest<ContractBase>(Request.Method.GET,
                theUrl, ContractBase.class, null, listener, errorListener);
        RequestManager.add(gsonRequest, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads whatever the model already holds; teacherId stays 0 if nothing has been loaded
        // yet.
        teacher = getTeacher();
        if (teacher != null) {
            teacherId = Integer.valueOf(teacher.teacher_id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is set before initViews and refreshData, because refreshData returns early
        // while it is null.
        rootView = inflater.inflate(R.layout.fragment_teacher_role_fanslistfragment, null);
        initViews(rootView);
        // Shows the cached model data at once, before the load started in initViews completes.
        refreshData(teacher);
        return rootView;
    }

    private void loadMoreFans() {
        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
            return;
        } else {
            TeacherRoleMainModel.getInstance().loadTeacherFansMore();
        }
    }

    private boolean hasMoreFans() {
        return TeacherRoleMainModel.getInstance().isHasTeacherFansMore();
    }

    /**
     * Maps the action to the isRevoke flag: GRANTED sends 0 and REVOKED sends 1. Other types are
     * ignored.
     */
    public void onEvent(FansEvent event) {
        if (event == null || event.getFans() == null) {
            return;
        }
        UserProfile fan = event.getFans();
        switch (event.getType()) {
            case GRANTED:
                changeFanRole(fan, 0);
                break;
            case REVOKED:
                changeFanRole(fan, 1);
                break;
            default:
                break;
        }
    }

    private void refreshView() {
        refreshData(teacher);
    }

    /**
     * Only repaints and hands the adapter no new list, so new fans appear only if they landed in
     * the list the adapter already holds.
     */
    public void onEvent(LoadTeacherFansMoreEvent event) {
        if (event == null) {
            return;
        }
        // Events for other teachers are dropped. While teacherId is still 0, only events carrying
        // 0 pass.
        if (teacherId != event.teacherId) {
            return;
        }
        fansAdapter.notifyDataSetChanged();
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
        // Only events whose key equals the model's current key are accepted.
        if (event == null || event.getEventKey().compareTo(getEventKey()) != 0) {
            return;
        }
        // The switch has only a default branch, so every event type is handled the same way. If
        // handleCommonStatus returns true, the error view is shown and onLoadCompleted is skipped.
        // A null model teacher still ends the loading state, without a refresh.
        switch (event.getType()) {
            default:
                TeacherRole data = getTeacher();
                if (data != null && CommonResponseHandler.handleCommonStatus(getHostContext(), data.getStatus(), data.getErrorInfo())) {
                    showErrorState(BaseErrorView.ErrorType.NetworkNotAvailable);
                    return;
                }
                if (data != null) {
                    teacher = data;
                    teacherId = Integer.valueOf(teacher.teacher_id);
                    refreshData(teacher);
                }
                onLoadCompleted();
                break;
        }
    }

    private String getEventKey() {
        return TeacherRoleMainModel.getInstance().getEventKey();
    }

    /**
     * Any load error for the model's key is shown as the network-unavailable state, where retry
     * reloads.
     */
    public void onEvent(LoadDataErrorEvent event) {
        if (event == null || event.getEventKey().compareTo(getEventKey()) != 0) {
            return;
        }
        showErrorState(BaseErrorView.ErrorType.NetworkNotAvailable);
    }
}
