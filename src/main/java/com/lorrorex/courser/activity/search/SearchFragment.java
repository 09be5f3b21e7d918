/*
 * Search page shown inside MainActivity's menu. When the user submits from the keyboard, the
 * keyword is set on the shared SearchResultListModel singleton and a refresh starts. Results come
 * back as completed or error events, filtered by this class's event key, and either fill the
 * adapter or switch the error view. Pull-to-refresh, load-more and cache loading are all off, so
 * requests start only from the keyboard action or onRetry. Back and cancel return to the Home
 * menu. onResume shows the keyboard on first launch, and a drawer listener hides it 100 ms after
 * the menu opens; onDestroyView removes both the listener and the pending runnable.
 */
package com.lorrorex.courser.activity.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.search.SearchResultAdapter;
import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.MenuType;
import com.lorrorex.courser.fragment.shared.RefreshLoadMoreListFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SearchResultListModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.CourseChapter;
import com.lorrorex.courser.model.contact.SearchResultData;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.CustomDrawerLayout;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.widget.EditTextWithDel;
import com.lorrorex.xshchkt.R;

import org.apache.http.util.TextUtils;

/**
 * 检索页面。
 */
public class SearchFragment extends RefreshLoadMoreListFragment<SearchResultData> implements View.OnClickListener {

    private ViewGroup rootView;
    private SearchResultAdapter adapter;
    private CustomDrawerLayout drawerLayout;
    private ImageButton clearButton;
    private EditTextWithDel searchInput;
    /**
     * True until the first posted resume task has toggled the keyboard; after that the toggle
     * happens only while a drawer exists and its menu is closed.
     */
    private boolean isFirstLaunch = true;

    /**
     * Assumes the host is a MainActivity; any other host would fail the cast.
     */
    private void navigateToHome() {
        ((MainActivity) getHostActivity()).switchMenu(MenuType.Home);
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_search_searchactivity, container, false);
        searchInput = (EditTextWithDel) rootView.findViewById(R.id.search_bar_input);
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnEditorActionListener(editorActionListener);
        searchInput.setDrawable(0);

        rootView.findViewById(R.id.headbar_cancle_text).setOnClickListener(this);
        rootView.findViewById(R.id.empty_view).setOnClickListener(this);

        clearButton = (ImageButton) rootView.findViewById(R.id.search_bar_del_imageview);
        clearButton.setOnClickListener(this);

        // With no drawer, no listener is set, and onResume toggles the keyboard only on first
        // launch.
        drawerLayout = GlobalData.getInstance().getDrawerLayout();
        if (drawerLayout != null) {
            drawerLayout.setMenuOpenStatusListener(new CustomDrawerLayout.MenuOpenStatusListener() {
                @Override
                public void onMenuOpened() {
                    // Removing before posting leaves only one pending run when the menu opens
                    // several times within 100 ms.
                    CourserApplication.getMainHandler().removeCallbacks(showKeyboardRunnable);
                    CourserApplication.getMainHandler().postDelayed(showKeyboardRunnable, 100);
                }

                @Override
                public void onMenuClosed() {
                    // do nothing
                }
            });
        }
        return rootView;
    }

    @Override
    protected ViewGroup wrapContentView(ViewGroup contentView) {
        return (ViewGroup) contentView.findViewById(R.id.errorview_content_container);
    }

    @Override
    protected void onRetry() {
        // An empty keyword only hides the error and sends no request. Otherwise the request goes
        // out if the network is available; if not, the offline view is shown. Example: submitting
        // "java" while offline shows NetworkNotAvailable.
        if (TextUtils.isEmpty(searchInput.getEditableText().toString())) {
            hideError();
        } else if (NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
            getModel().loadDataRefresh();
        } else {
            showError(BaseErrorView.ErrorType.NetworkNotAvailable);
        }
    }

    @Override
    protected int getListViewId() {
        return R.id.searchfragment_listview;
    }

    /**
     * createAdapter returns this value, which is null until initData has run.
     */
    protected DataAdapter<SearchResultData> getSearchAdapter() {
        return adapter;
    }

    @Override
    protected void initData() {
        // The adapter survives view recreation; only the new list view is bound to it again.
        if (adapter == null) {
            adapter = new SearchResultAdapter(getHostActivity());
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected ModelBase<SearchResultData> getModel() {
        return SearchResultListModel.getInstance();
    }

    @Override
    protected void initViews() {
        // The model is a singleton, so its events carry this key only after this line; both
        // onEvent methods filter on it.
        SearchResultListModel.getInstance().setEventKey(getEventKey());
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean shouldLoadFromCache() {
        return false;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected String getEventKey() {
        // The key is the simple class name, so every instance of this fragment shares it.
        return SearchFragment.class.getSimpleName();
    }

    @Override
    public boolean handleBackKey() {
        navigateToHome();
        // Back is always consumed and leads to Home instead of leaving the activity.
        return true;
    }

    @Override
    protected BaseAdapter createAdapter() {
        return getSearchAdapter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headbar_cancle_text:
                navigateToHome();
                break;
            case R.id.search_bar_del_imageview:
                // Clearing the text fires the TextWatcher, which hides the clear button again.
                searchInput.setText("");
                break;
            case R.id.empty_view:
                hideKeyboard();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // The screen starts with no error or empty view until the first search.
        hideError();
        return result;
    }

    @Override
    public void onEvent(LoadDataCompletedEvent event) {
        // Events with any other key are ignored entirely.
        if (event != null && getEventKey().equals(event.getEventKey())) {
            if (getModel() != null && getModel().getResult() != null) {
                CommonResponseHandler.handleCommonStatus(getHostActivity(), getModel().getResult().getStatus(),
                    getModel().getResult().getErrorInfo());
            }
            super.onEvent(event);
            switch (event.getType()) {
                case Refresh:
                    // A Refresh with no result or an empty one shows NotFound with search-specific
                    // text and image, and logs a "SearchEmpty" analytics event.
                    if (getModel() == null || getModel().getResult() == null || getModel().isEmpty()) {
                        if (errorView != null) {
                            errorView.setEmptyDataResId(R.string.sorry_there_no_data);
                            errorView.setEmptyDataImageResId(R.drawable.search_nocontent);
                        }
                        showError(BaseErrorView.ErrorType.NotFound);
                        CourserApplication.getAppDelegate().onEvent("SearchEmpty");
                    } else {
                        hideError();
                    }
                    break;
                default:
                    break;
            }
            // The adapter gets the model's result after every matching completion, not only after
            // a Refresh.
            if (getModel().getResult() != null) {
                adapter.setData(getModel().getResult());
            }
        }
    }

    @Override
    public void onEvent(LoadDataErrorEvent event) {
        if ((null != event) && event.getEventKey().equals(getEventKey()) && listView != null) {
            switch (event.getType()) {
                case Refresh:
                    listView.resetFooterText();
                    // On a Refresh error the error view appears only when there is nothing to
                    // show; results already on screen stay visible.
                    if ((null == getModel()) || (null == getModel().getResult()) || getModel().isEmpty()) {
                        if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                            showError(BaseErrorView.ErrorType.NetworkNotAvailable);
                        } else {
                            showError(BaseErrorView.ErrorType.Error);
                        }
                    }
                    break;
                case LoadMore:
                    // 1 tells the list more items exist, 0 that none remain.
                    listView.setHas(getModel().hasMore() ? 1 : 0);
                    break;
                case LoadFromCache:
                    // A failed cache load clears cacheFirstLoad and retries; with an empty keyword
                    // onRetry only hides the error.
                    cacheFirstLoad = false;
                    onRetry();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object model = adapter.getItem(position);
        if (model != null) {
            Course course;
            // Any non-Course item is treated as a CourseChapter, and a Course is built from its
            // video_id, with anchor_title as the title.
            if (model instanceof Course) {
                course = (Course) model;
            } else {
                course = new Course();
                CourseChapter chapter = (CourseChapter) model;
                course.video_id = chapter.video_id;
                course.video_title = chapter.anchor_title;
            }
            ActivityNavigator.openCourseDefault(getHostActivity(), course);
        }
    }

    @Override
    public void onPause() {
        LogUtils.debug("InputMethod", "search fragment onPause isFirstLaunch==" + isFirstLaunch);
        // Hiding the keyboard and dropping focus before pausing stops the keyboard from staying
        // over the next screen.
        hideKeyboard();
        searchInput.clearFocus();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (drawerLayout != null) {
            drawerLayout.setMenuOpenStatusListener(null);
        }
        // Both the listener and any pending runnable are dropped, so neither reaches this
        // fragment's views after they are destroyed.
        CourserApplication.getMainHandler().removeCallbacks(showKeyboardRunnable);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted, so it runs after resume has finished.
        CourserApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isFirstLaunch || (null != drawerLayout && !drawerLayout.isMenuOpen())) {
                    searchInput.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) searchInput.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    isFirstLaunch = false;
                }
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button shows only while the field holds text.
            clearButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result;
            switch (actionId) {
                // IME_NULL covers the hardware enter key. The action is consumed even when the
                // field is empty, but nothing else happens then.
                case EditorInfo.IME_NULL:
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_SEARCH:
                    if (searchInput.getText().length() > 0) {
                        // The old results are cleared and the keyword set before the Loading view
                        // is shown; onRetry then starts the refresh, or shows the offline view.
                        adapter.setData(new SearchResultData());
                        SearchResultListModel.getInstance().setKeyword(searchInput.getText().toString());
                        showError(BaseErrorView.ErrorType.Loading);
                        onRetry();
                        hideKeyboard();
                    }
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    };

    /**
     * Runs 100 ms after the drawer menu opens. Unless the window's soft input mode is exactly
     * SOFT_INPUT_STATE_HIDDEN, it focuses the field and hides the keyboard. Any exception, for
     * example once the view is gone, is swallowed.
     */
    private Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if ((null != getActivity())
                    && (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                    searchInput.requestFocus();
                    inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
            } catch (Exception ex) {
                // do nothing
            }
        }
    };
}
