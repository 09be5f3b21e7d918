/*
 * Base fragment for the inner pages of a teacher's home page. It sizes the shared error view to a
 * content height kept in GlobalData, and it tints an optional background view. markVisible and
 * markHidden set a flag that showError and hideError check, so the background takes the active
 * colour only while the page is marked visible and the error view is showing. onCreate must run
 * first because it loads both colours; until then both ints are 0.
 */
package com.lorrorex.courser.fragment.teacher;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.bean.TeacherDetailViewMeasureCompletedEvent;
import com.lorrorex.courser.fragment.shared.ModelBaseFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.xshchkt.R;

/**
 * 老师主页内部容器fragment的基类
 */

public class StickyScrollViewBaseFragment extends ModelBaseFragment {

    private View backgroundView;
    /**
     * Set by markVisible and cleared by markHidden; showError and hideError recolour the
     * background only while this is true.
     */
    private boolean isBackgroundActive = false;
    private int activeColor;
    private int inactiveColor;

    public void setBackgroundView(View backgroundView) {
        this.backgroundView = backgroundView;
    }

    @Override
    public void showError(BaseErrorView.ErrorType errorType) {
        super.showError(errorType);
        if (isBackgroundActive) {
            setBackgroundActive(true);
        }
    }

    /**
     * Does nothing until setBackgroundView has supplied a view; true picks
     * R.color.background_color and false picks white, as loaded in onCreate.
     */
    public void setBackgroundActive(boolean active) {
        if (backgroundView != null) {
            backgroundView.setBackgroundColor(active ? activeColor : inactiveColor);
        }
    }

    @Override
    protected int getExtraHeight() {
        return 0;
    }

    /**
     * Picks the colour from the error view's current visibility, so a page shown while its error
     * view is up gets the background colour and one showing content gets white.
     */
    public void markVisible() {
        this.isBackgroundActive = true;
        // 错误视图显示时切换为背景色
        if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
            setBackgroundActive(true);
        } else {
            setBackgroundActive(false);
        }
    }

    public void markHidden() {
        this.isBackgroundActive = false;
    }

    /**
     * A stored height of 0 means the container is not yet measured, so the error view keeps its
     * layout height; onEvent calls this again once TeacherDetailViewMeasureCompletedEvent arrives.
     */
    protected void applyContentHeight() {
        // 将错误信息的高度设定为容器的高度
        int contentHeight = GlobalData.getInstance().getTeacherDetailContentHeight();
        if (contentHeight != 0) {
            ViewGroup.LayoutParams layoutParams = errorView.getLayoutParams();
            layoutParams.height = contentHeight;
            errorView.setLayoutParams(layoutParams);
            errorView.requestLayout();
        }

    }

    protected int getContentHeight() {
        return GlobalData.getInstance().getTeacherDetailContentHeight();
    }

    public void onPrepare() {
    }

    public void onShown() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeColor = getActivity().getResources().getColor(R.color.background_color);
        inactiveColor = getActivity().getResources().getColor(R.color.white);
    }

    /**
     * Reapplies the content height whenever the teacher detail view reports that measurement is
     * complete.
     */
    public void onEvent(TeacherDetailViewMeasureCompletedEvent event) {
        if (event != null) {
            applyContentHeight();
        }
    }

    @Override
    public void hideError() {
        super.hideError();
        if (isBackgroundActive) {
            setBackgroundActive(false);
        }
    }

}
