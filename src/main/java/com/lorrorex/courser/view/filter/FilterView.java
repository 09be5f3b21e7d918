/*
 * Hosts a slide-in filter panel: it inflates its own layout, lists sections and elements through
 * FilterAdapter, and reports the result through FilterViewListener. show slides the content in
 * from the right while fading in the background. hide does the reverse, then sets the container
 * GONE and dismisses popupWindow if one was set. The closing flag marks a running hide, so
 * isShowing reports false and a second hide is ignored. OK starts hide and then passes the
 * adapter's query and label to the listener. Cancel, background taps and back also hide; cancel
 * and background taps first call syncSelection.
 */
package com.lorrorex.courser.view.filter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.main.FilterAdapter;
import com.lorrorex.courser.model.contact.FilterElement;
import com.lorrorex.courser.model.contact.FilterSection;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.shared.error.DefaultErrorView;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class FilterView extends RelativeLayout {

    public interface FilterViewListener {

        void onFilterConfirmed(String query, String text);

        void onRetry();

    }

    /**
     * Public so the owner can set the window that holds this view. It is dismissed when the hide
     * animation ends or is cancelled.
     */
    public PopupWindow popupWindow;

    private RelativeLayout container;

    private View content;

    private View okButton;

    private View cancelButton;

    private ListView listView;

    private View background;

    private DefaultErrorView errorView;

    private FilterAdapter adapter;

    private List<FilterSection> sections;

    /**
     * True from the start of a hide animation until it ends or is cancelled.
     */
    private boolean closing;

    private FilterViewListener listener;

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each constructor inflates the children into this view, so they exist before
        // onFinishInflate runs.
        initViews();
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FilterView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_shared_filterview, this);
        container = (RelativeLayout) findViewById(R.id.filterview_filter_container);
        background = findViewById(R.id.filterview_filter_background);
        content = findViewById(R.id.filterview_filter_content_container);

        listView = (ListView) findViewById(R.id.filterview_filter_listview);
        adapter = new FilterAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only element rows change the selection, and header rows and null items are
                // ignored. The adapter gets both the element and its list position.
                if (parent != null && parent.getItemAtPosition(position) != null) {
                    Object object = parent.getItemAtPosition(position);
                    if (object != null) {
                        if (!(object instanceof FilterSection) && object instanceof FilterElement) {
                            adapter.selectElement((FilterElement) object, position);
                        }
                    }

                }
            }
        });

        okButton = findViewById(R.id.filter_headbar_ok_btn_container);
        cancelButton = findViewById(R.id.filter_headbar_cancel_btn_container);

        errorView = (DefaultErrorView) findViewById(R.id.filter_container_error_view);

        // A retry from the error view shows the loading state and asks the listener to reload.
        errorView.setErrorListener(new BaseErrorView.ErrorListener() {
            @Override
            public void onRetry() {
                retryLoad();
            }
        });

        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        background.setOnClickListener(clickListener);
    }

    private void refreshList() {
        // A null or empty list shows the no-data error and does not call the adapter, so the
        // adapter keeps whatever sections it had.
        if (sections != null && sections.size() != 0) {
            errorView.setVisibility(GONE);
            adapter.setSections(sections);
        } else {
            errorView.setVisibility(VISIBLE);
            errorView.setErrorType(BaseErrorView.ErrorType.NoData);
        }
    }

    /**
     * Only switches the error view to loading and notifies the listener. New sections come in
     * through setData.
     */
    private void retryLoad() {
        errorView.setVisibility(VISIBLE);
        errorView.setErrorType(BaseErrorView.ErrorType.Loading);
        if (listener != null) { listener.onRetry(); }
    }

    public void showNetworkError() {
        // The network error is shown only when there are no sections to show. When sections exist,
        // the error view is hidden and the list stays.
        if (sections != null && sections.size() != 0) {
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            errorView.setErrorType(BaseErrorView.ErrorType.NetworkNotAvailable);
        }
    }

    public void selectFirstSection() {
        // Needs at least one section, then resets the adapter to the first one.
        if (sections != null && sections.size() >= 1 && adapter != null) {
            adapter.resetSection(sections.get(0));
        }

    }

    public boolean isShowing() {
        // A panel that is still visible but running its hide animation counts as not showing.
        return container.getVisibility() == VISIBLE && !closing;
    }

    public void show() {
        // Runs only while the container is not visible. A call during a hide animation does
        // nothing, since the container stays visible until that animation ends.
        if (container.getVisibility() != VISIBLE) {
            closing = false;
            container.setVisibility(VISIBLE);
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(background, "alpha", 0f, 1f).setDuration(300);
            // The content starts shifted right by the screen width minus the left margin and
            // slides to 0. For example, a 1080-pixel screen with a 100-pixel margin starts it at
            // 980.
            ObjectAnimator contentAnimator =
                    ObjectAnimator.ofFloat(content, "translationX",
                            CourserApplication.getScreenWidth() - getContext().getResources()
                                    .getDimensionPixelSize(R.dimen.filter_view_margin_left),
                            0f).setDuration(300);
            set.setDuration(300);
            set.setInterpolator(new AccelerateInterpolator());
            set.setTarget(content);
            set.playTogether(backgroundAnimator, contentAnimator);
            set.start();
            // Once the animation starts, the adapter records the current selection. An empty
            // adapter starts a load through retryLoad.
            adapter.collectSelected();
            if (adapter.getCount() <= 0) {
                retryLoad();
            }
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    public void hide() {
        // Ignored while a hide is already running or when the container is not visible.
        if (!closing && container.getVisibility() == VISIBLE) {
            closing = true;
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(background, "alpha", 1f, 0f).setDuration(300);
            ObjectAnimator contentAnimator =
                    ObjectAnimator.ofFloat(content, "translationX",
                            0f,
                            CourserApplication.getScreenWidth() - getContext().getResources()
                                    .getDimensionPixelSize(R.dimen.filter_view_margin_left)).
                            setDuration(300);
            set.setDuration(300);
            set.setInterpolator(new AccelerateInterpolator());
            set.setTarget(content);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Both ending and cancelling finish the same way: the container becomes GONE,
                    // closing is cleared and any popup is dismissed.
                    container.setVisibility(GONE);
                    closing = false;
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    container.setVisibility(GONE);
                    closing = false;
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.playTogether(backgroundAnimator, contentAnimator);
            set.start();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filter_headbar_ok_btn_container:
                    // hide only starts the animation, so the listener is called while the panel is
                    // still sliding out. The query and label come from the adapter's current
                    // selection.
                    hide();
                    if (listener != null) {
                        listener.onFilterConfirmed(adapter.buildFilterQuery(), adapter.buildFilterLabel());
                    }
                    break;

                case R.id.filterview_filter_background:
                case R.id.filter_headbar_cancel_btn_container:
                    // Cancel and background taps call syncSelection before hiding; OK does not
                    // call it.
                    adapter.syncSelection();
                    hide();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back starts hiding the panel, but the event still goes on to the superclass, so it is
        // not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hide();
        }
        return super.onKeyUp(keyCode, event);
    }

    public void setData(List<FilterSection> sections) {
        // The list is stored as given. refreshList then either passes it to the adapter or shows
        // the no-data error.
        this.sections = sections;
        refreshList();
    }

    public void setOnFilterListener(FilterViewListener listener) {
        this.listener = listener;
    }
}
