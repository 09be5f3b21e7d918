/*
 * Emoji picker that splits the list of expression names into pages, each shown as a GridView
 * inside a CustomViewPager with an IconPageIndicator. Construction runs loadExpressions,
 * inflateLayout and bindPager in that order, and setLandscape reruns them on a change.
 * loadExpressions picks the layout and page size for the orientation, inflateLayout inflates it
 * and finds the pager and indicator, and bindPager builds the pages. Each page's
 * ExpressionAdapter2 posts messages to one shared Handler, which passes picks and deletes on to
 * the ExpressionListener.
 */
package com.lorrorex.courser.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.lorrorex.courser.adapter.chatlist.ExpressionAdapter2;
import com.lorrorex.courser.adapter.shared.ViewPagerAdapter;
import com.lorrorex.courser.chat.data.ExpressionData;
import com.lorrorex.courser.view.widget.viewpagerindicator.IconPageIndicator;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情控件
 */
public class ExpressionView extends RelativeLayout {

    /**
     * Receives a picked expression name, or a request to delete.
     */
    public interface ExpressionListener {
        void onExpressionPicked(String expressionName);

        void onDelete();
    }

    private ExpressionListener expressionListener;

    // viewpager
    private CustomViewPager pager;
    private IconPageIndicator indicator;

    /**
     * One inflated page view for each entry of expressionPages, in the same order.
     */
    private List<View> pages;
    private List<List<String>> expressionPages;

    // 表情图标
    private String[] expressions;
    private int rowCount = 4;
    private int columnCount = 3;
    private ExpressionAdapter2 gridAdapter;
    private int pageCount = 0;
    /**
     * Expressions per page, one fewer than the grid's cell count.
     */
    private int pageSize;

    /**
     * Selects the landscape counts and layouts in loadExpressions. Only the constructor that takes
     * it or setLandscape sets it.
     */
    private boolean landscape = false;

    private int layoutRes = R.layout.view_shared_expressionview;
    private int pageLayoutRes = R.layout.view_expression_page;

    public ExpressionView(Context context) {
        super(context);
        loadExpressions();
        inflateLayout();
        bindPager();
    }

    public ExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadExpressions();
        inflateLayout();
        bindPager();
    }

    public ExpressionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadExpressions();
        inflateLayout();
        bindPager();
    }

    public ExpressionView(Context context, boolean landscape) {
        super(context);
        this.landscape = landscape;
        loadExpressions();
        inflateLayout();
        bindPager();
    }

    private void loadExpressions() {
        expressions = ExpressionData.getExpressionData();

        if (expressionPages == null) {
            expressionPages = new ArrayList<List<String>>();
        }

        // Clearing means a reload after rotation rebuilds the pages instead of adding to the old
        // ones.
        expressionPages.clear();

        // Portrait values load first and are replaced below when landscape is set.
        rowCount = getResources().getInteger(R.integer.expression_view_portrait_grid_view_row);
        columnCount = getResources().getInteger(R.integer.expression_view_portrait_grid_view_column);
        layoutRes = R.layout.view_shared_expressionview;
        pageLayoutRes = R.layout.view_expression_page;

        if (landscape) {
            rowCount = getResources().getInteger(R.integer.expression_view_landscape_grid_view_row);
            columnCount = getResources().getInteger(R.integer.expression_view_landscape_grid_view_column);
            layoutRes = R.layout.view_shared_expressionview_landscape;
            pageLayoutRes = R.layout.view_expression_page_landscape;
        }

        // A 3 by 7 grid has 21 cells, which gives a pageSize of 20.
        pageSize = rowCount * columnCount - 1;  // 每页比格子数少放一个表情
        // Rounds the page count up: 45 expressions at 20 per page give 2 full pages plus 1, so
        // three pages of 20, 20 and 5. An empty list gives no pages.
        int pagesRemain = expressions.length % pageSize == 0 ? 0 : 1;
        pageCount = expressions.length / pageSize + pagesRemain;

        // 分页
        for (int i = 0, index = 0; i < pageCount; i++, index++) {
            List<String> page = new ArrayList<String>();

            int startPos = index * pageSize;
            // Stops at the end of the array, so the last page may be short.
            for (int j = startPos; j < startPos + pageSize && j < expressions.length; j++) {
                page.add(expressions[j]);
            }

            expressionPages.add(page);
        }
    }

    private void onDeleteRequested(String expressionName) {
        if (expressionListener != null) {
            expressionListener.onDelete();
        }
    }

    private void setExpression(String name) {
        if (expressionListener != null) {
            expressionListener.onExpressionPicked(name);
        }
    }

    private void bindPager() {
        // With one page or none, the indicator is hidden.
        indicator.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);

        pages = createPages();

        ExpressionPagerAdapter adapter = new ExpressionPagerAdapter(pages);
        // On a rebuild this replaces the pager's adapter, which makes CustomViewPager pause
        // swiping for 100 ms.
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
    }

    /**
     * Created on the thread that builds the view, so messages from the adapters are handled on
     * that thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // TYPE_EXPRESSION reports msg.obj as the picked expression name and TYPE_DELETE asks
            // for a delete. Any other value is ignored, and obj must be a String or null.
            int action = msg.what;
            String expressionName = (String) msg.obj;

            // 根据操作通知外部处理事件
            if (action == ExpressionAdapter2.TYPE_EXPRESSION) {
                setExpression(expressionName);
            } else if (action == ExpressionAdapter2.TYPE_DELETE) {
                onDeleteRequested(expressionName);
            }
        }
    };

    private void inflateLayout() {
        // Clears the previous layout so that an orientation switch does not stack two layouts.
        this.removeAllViews();

        LayoutInflater.from(getContext()).inflate(layoutRes, this);

        // Both ids must exist in the portrait and the landscape layout.
        pager = (CustomViewPager) findViewById(R.id.expression_viewpager);
        indicator = (IconPageIndicator) findViewById(R.id.expression_indicator);

        // The listener's callbacks are empty, so page changes trigger nothing here.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private List<View> createPages() {
        List<View> pages = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < expressionPages.size(); i++) {
            List<String> items = expressionPages.get(i);
            View page = inflater.inflate(pageLayoutRes, null);

            // Every page adapter shares the same handler, so every grid reports through
            // handleMessage.
            ExpressionAdapter2 adapter = new ExpressionAdapter2(getContext(), items, handler);
            GridView gridView = (GridView) page.findViewById(R.id.express_gridview);
            gridView.setAdapter(adapter);

            pages.add(page);
        }

        return pages;
    }

    // -----------------------------------------------------------

    public class ExpressionPagerAdapter extends ViewPagerAdapter {
        public ExpressionPagerAdapter(List<View> listViews) {
            super(listViews);
        }

        @Override
        public int getTabIconRes(int position) {
            // Every page uses the same indicator icon.
            return R.drawable.expression_view_page_indicator_bg;
        }
    }

    // -----------------------------------------------------------


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    public void setExpressionListener(ExpressionListener listener) {
        this.expressionListener = listener;
    }

    public void setLandscape(boolean landscape) {
        // Rebuilds only when the orientation really changes. The pager, indicator and pages are
        // all recreated, and the listener is kept.
        if (this.landscape != landscape) {
            this.landscape = landscape;

            loadExpressions();
            inflateLayout();
            bindPager();
        }
    }
}
