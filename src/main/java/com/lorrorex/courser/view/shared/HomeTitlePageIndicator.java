/*
 * A horizontally scrolling tab strip that follows a ViewPager. notifyDataSetChanged empties a
 * DividerLinearLayout and adds one TitleTab per adapter page, taking the title from the adapter
 * and the new-content dot from the subject at the same index. Tab clicks and the pager's
 * onPageSelected both go through setCurrentItem, which marks the selected child and posts a scroll
 * that centres it, while selectedTab tracks the one tab drawn at the larger highlighted size.
 * Scroll changes report arrival at either end to a MeetBoundListener, using a pixel threshold. The
 * view subscribes to EventBus only while attached, and setViewPager must come before
 * notifyDataSetChanged or setSubjectList, because those read the pager's adapter.
 */
package com.lorrorex.courser.view.shared;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.bean.LoadEntryCompletedEvent;
import com.lorrorex.courser.model.HomeCoursesModel;
import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.contact.EntryData;
import com.lorrorex.courser.model.contact.Subject;
import com.lorrorex.courser.model.contact.TeacherSubject;
import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.view.widget.viewpagerindicator.DividerLinearLayout;
import com.lorrorex.courser.view.widget.viewpagerindicator.PageIndicator;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * 用于主页顶部导航配置
 * 
 */
public class HomeTitlePageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * Pixel distance from either scroll end inside which onScrollChanged and computeMeetBoundState
     * treat the strip as being at that edge; setMeetBoundThreshold can change it.
     */
    private int meetBoundThreshold = DEFAULT_MEET_BOUND_THRESHOLD;
    /**
     * Last edge reported by onScrollChanged, so each edge callback fires once per arrival rather
     * than on every scroll step; any step that does not move into an edge zone resets it to
     * STATE_NONE.
     */
    private int meetBoundState = STATE_NONE;
    /**
     * 默认允许滚动到左右边界的临界值(这个可以让用户不用把重拖动到边，已经达到边界的本质)
     */
    public final static int DEFAULT_MEET_BOUND_THRESHOLD = 20;

    /**
     * Value of meetBoundState and computeMeetBoundState when the scroll position is within the
     * threshold of the left end.
     */
    public static final int STATE_LEFT = 0;

    /**
     * Value used when the scroll position is within the threshold of the right end.
     */
    public static final int STATE_RIGHT = 1;

    // 处在中间
    public static final int STATE_CENTER = 2;

    /**
     * Also returned by computeMeetBoundState when there is nothing to scroll or no layout yet.
     */
    public static final int STATE_NONE = -1;

    /**
     * 空标题占位
     */
    private static final CharSequence EMPTY_TITLE = "";

    /**
     * The only child of this scroll view; it holds TitleTab children in page order, so child index
     * equals page index everywhere in this class.
     */
    private final DividerLinearLayout tabContainer;

    /**
     * Centring scroll queued by scrollToTab; it is kept so that a newer request or detaching can
     * cancel it, and the runnable clears it once it has run.
     */
    private Runnable pendingScroll;

    private ViewPager viewPager;

    /**
     * External listener that receives forwarded pager callbacks, because setViewPager registers
     * this view as the pager's listener.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    private OnTabReselectedListener tabReselectedListener;

    /**
     * Last position given to setCurrentItem; notifyDataSetChanged clamps it into range and
     * onMeasure uses it to recentre.
     */
    private int selectedPage;

    /** 顶部导航item最大宽度 */
    private int tabMaxWidth;

    /**
     * The tab currently drawn at highlighted size; it is un-highlighted before any other tab is
     * highlighted.
     */
    private TitleTab selectedTab;

    private MeetBoundListener meetBoundListener;

    /** 科目列表 */
    private List<Subject> subjects;

    private List<TeacherSubject> teacherSubjects;

    /**
     * 设置指定位置tab的标题
     */
    public void setTabTitle(int position, String title) {
        // An index outside the container makes getChildAt return null, so the call does nothing.
        View view = tabContainer.getChildAt(position);
        if (view != null && view instanceof TitleTab) {
            TitleTab tabView = (TitleTab) view;
            tabView.setTitle(title);
        }
    }

    /**
     * One tab: a TextView centred in the tab, with a fixed-width box holding the new-content image
     * to its upper right; index is the page position set by addTab.
     */
    private class TitleTab extends RelativeLayout {

        private TextView titleView;

        // 新消息布局
        private ImageView newIndicator;

        private int index;

        public TitleTab(Context context) {
            super(context);
            initViews(context);
        }

        /**
         * 创建
         */
        private ColorStateList createColorStateList(int normal, int pressed, int focused) {
            // Colors are listed in the same order as states; ColorStateList uses the first state
            // set that matches, so the empty set must stay last as the fallback normal color.
            int[] colors = new int[] {
                    focused, pressed, normal
            };
            int[][] states = new int[3][];
            states[0] = new int[] {
                android.R.attr.state_selected
            };
            states[1] = new int[] {
                android.R.attr.state_pressed
            };
            states[2] = new int[] {};
            ColorStateList csl = new ColorStateList(states, colors);
            return csl;
        }

        /**
         * 初始化控件位置
         */
        private void initViews(Context context) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

            titleView = new TextView(getContext());
            // Runs after titleView is created so that the color selector can be applied;
            // updateTextColor still null-checks titleView because it is also called later from
            // onEvent.
            updateTextColor();
            titleView.setPadding(DensityUtil.dpToPx(getContext(), 6), 0, 0, 0);
            titleView.setIncludeFontPadding(false);
            // The id is needed because the new-content box is placed with RIGHT_OF and ALIGN_TOP
            // rules that refer to the title.
            titleView.setId(R.id.view_home_indicator_title);

            addView(titleView, params);
            // 新消息布局
            RelativeLayout.LayoutParams newCommingLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(getContext(), 18),
                    LayoutParams.WRAP_CONTENT);
            newCommingLayoutParams.addRule(RelativeLayout.ALIGN_TOP, titleView.getId());
            newCommingLayoutParams.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
            LinearLayout newCommingLayout = new LinearLayout(getContext());
            newIndicator = new ImageView(context);
            newIndicator.setImageResource(R.drawable.nav_prompt_new);
            RelativeLayout.LayoutParams newIndicatorParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            newCommingLayout.setPadding(DensityUtil.dpToPx(getContext(), 6), 0, DensityUtil.dpToPx(getContext(), 6), 0);
            newCommingLayout.addView(newIndicator, newIndicatorParams);
            addView(newCommingLayout, newCommingLayoutParams);
        }

        public void hideNewIndicator() {
            newIndicator.setVisibility(View.INVISIBLE);
        }

        public void setTitle(String sub) {
            if (sub == null) sub = "";
            titleView.setText(sub);
        }

        public void setHighlighted(boolean isHighlighted) {
            // Highlighting changes only the text size; the text color follows the selected state
            // set in setCurrentItem through the color selector.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isHighlighted ? 18 : 14);
        }

        public void showNewIndicator() {
            newIndicator.setVisibility(View.VISIBLE);
        }

        /**
         * 设置标题颜色Selector
         */
        public void updateTextColor() {
            // Default colors, used when the entry data has no page style or leaves a color empty.
            int selectedColor = Color.parseColor("#FF008AFF");
            int normalColor = Color.parseColor("#FF526373");

            ColorStateList csl = createColorStateList(normalColor, selectedColor, selectedColor);

            // Page-style colors arrive without a leading '#', so one is prepended; for example
            // "FF008AFF" becomes "#FF008AFF". Each of the two colors overrides its default on its
            // own.
            EntryData data = HomeCoursesModel.getInstance().getEntryData();
            if (data != null && data.getPageStyleItem() != null) {
                String highlightedColor = data.getPageStyleItem().subject_highlight_color;
                String normalColorS = data.getPageStyleItem().subject_normal_color;
                if (!TextUtils.isEmpty(highlightedColor) && !TextUtils.isEmpty(normalColorS)) {
                    //都不为空
                    int selected = Color.parseColor("#" + highlightedColor);
                    int normal = Color.parseColor("#" + normalColorS);
                    csl = createColorStateList(normal, selected, selected);
                } else if (!TextUtils.isEmpty(highlightedColor)) {
                    //highlighted不为空
                    int selected = Color.parseColor("#" + highlightedColor);
                    csl = createColorStateList(normalColor, selected, selected);
                } else if (!TextUtils.isEmpty(normalColorS)) {
                    //normal不为空
                    int normal = Color.parseColor("#" + normalColorS);
                    csl = createColorStateList(normal, selectedColor, selectedColor);
                }
            }
            if (titleView != null) {
                titleView.setTextColor(csl);
            }
        }

        public int getIndex() {
            return index;
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // A tab wider than the cap is measured again at exactly tabMaxWidth; for example, a
            // 500px title under a 432px cap ends up 432px wide.
            if (tabMaxWidth > 0 && getMeasuredWidth() > tabMaxWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(tabMaxWidth,
                        MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
    }

    public HomeTitlePageIndicator(final Context context) {
        this(context, null);
    }

    public HomeTitlePageIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The tab container is added with WRAP_CONTENT width so it can grow past the viewport and
        // scroll.
        setHorizontalScrollBarEnabled(false);

        tabContainer = new DividerLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
        addView(tabContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds a new child view to the tabs container.
     *
     * @param index the index location of the tab in the view pager
     * @param text the title text for the tab, provided by the ViewPager's adapter
     */
    private void addTab(final int index, final CharSequence text, boolean hasNewHint) {
        // Each new tab starts un-highlighted and shows or hides its dot as hasNewHint says; a
        // weight of 1 with zero width lets tabs share the width equally when the viewport is
        // filled.
        final TitleTab tabView = new TitleTab(getContext());
        tabView.index = index;
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        tabView.setTitle((String) text);
        //复位
        tabView.setHighlighted(false);
        if (hasNewHint) {
            tabView.showNewIndicator();
        } else {
            tabView.hideNewIndicator();
        }
        tabContainer.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private final OnClickListener tabClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // The old tab loses its highlight first. When the page changes, the pager also calls
            // onPageSelected, which highlights this same tab again.
            if (selectedTab != null) {
                //重置状态
                selectedTab.setHighlighted(false);
            }
            final TitleTab tabView = (TitleTab) view;
            // Read before setCurrentItem changes it; otherwise the reselect check below would
            // always match.
            final int oldPosition = viewPager.getCurrentItem();
            final int newPosition = tabView.getIndex();
            //隐藏提示
            tabView.hideNewIndicator();

            viewPager.setCurrentItem(newPosition);

            // When the user clicks on the tab that is already selected, it
            // indicates
            // that they want to reselect the tab (e.g., using it to reload the
            // scrollable content).
            if (tabReselectedListener != null && oldPosition == newPosition) {
                tabReselectedListener.onTabReselected(newPosition);
            }

            selectedTab = tabView;
            selectedTab.setHighlighted(true);
        }
    };

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an EXACTLY width fills the viewport. The cap per tab is 40% of the width with more
        // than two tabs and half with two; with one tab or an UNSPECIFIED width there is no cap.
        // For example, 1080px and five tabs give 432px.
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        // Fill the whole viewport if all the tabs can occupy a single screen
        // page, otherwise
        // fill just half of the viewport.
        setFillViewport(lockedExpanded);

        final int childCount = tabContainer.getChildCount();
        if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                tabMaxWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                tabMaxWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            tabMaxWidth = -1;
        }

        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        // A new measured width under EXACTLY moves tabs, so the selected tab is centred again.
        if (lockedExpanded && oldWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrollable) size.
            setCurrentItem(selectedPage);
        }
    }

    /**
     * 计算滚动条是否正到达左右边界(left:0-选中第一个text,right:1-选中最后一个text,center:2-选中其他)
     */
    private int computeMeetBoundState(int scrollX) {
        // Returns STATE_NONE when there is no child, the view is not laid out yet, or the content
        // plus padding fits in the view so it cannot scroll.
        if (getChildCount() <= 0) {
            return -1;
        }
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        View linearLayout = getChildAt(0);
        int linearLayoutRight = linearLayout.getRight();
        int linearLayoutWidth = linearLayout.getWidth();
        int scrollViewWidth = getWidth();
        // 判断是否绘制完整
        if (linearLayoutWidth <= 0 || scrollViewWidth <= 0
        // 真实会显示的宽度
                || (paddingLeft + linearLayoutWidth + paddingRight) <= scrollViewWidth) {
            return -1;
        }
        // 坐标上的左右边界范围是:0-(linearLayout.getRight()+paddingRight-scrollViewWidth),根据threshold判断是左、中还是右
        if (scrollX < meetBoundThreshold) {
            // With the content's right edge at 1500, no padding, a width of 1080 and a threshold
            // of 20, the largest scrollX is 420: below 20 is left, above 400 is right, and
            // anything else is center.
            return STATE_LEFT;
        } else if (scrollX > linearLayoutRight + paddingRight - scrollViewWidth - meetBoundThreshold) {
            return STATE_RIGHT;
        } else {
            // 中间位置不算达到边界
            return STATE_CENTER;
        }
    }

    /**
     * 根据viewpager数据重新生成标题
     * 
     */
    public void notifyDataSetChanged() {

        // 重新加载Tab
        tabContainer.removeAllViews();

        // 获取新标题
        PagerAdapter adapter = viewPager.getAdapter();
        // Tabs are rebuilt from scratch after the container was emptied. A page with no title gets
        // an empty title, and the dot comes from the subject at the same index only if the list
        // reaches that far.
        final int count = adapter.getCount(); // 获取新标题的数量

        CharSequence title;

        for (int i = 0; i < count; ++i) {
            // Swallow null titles, taken from implementation in FragmentPagerStrip
            title = adapter.getPageTitle(i);
            title = title == null ? EMPTY_TITLE : title;

            boolean hasNewHint = false;
            if (subjects != null && subjects.size() > i) {
                Subject sub = subjects.get(i);
                if (sub != null) {
                    hasNewHint = sub.hasNewComing();
                }
            }

            addTab(i, title, hasNewHint);
        }

        // Keeps the selection valid after the page count shrinks; for example, 5 becomes 2 with
        // three pages. With zero pages it goes to -1, then to 0.
        if (selectedPage >= count) {
            selectedPage = count - 1;
        }
        if (selectedPage < 0) {
            selectedPage = 0;
        }

        // Sets the selected state on the new tabs and queues the centring scroll.
        setCurrentItem(selectedPage);//在所有的状态基本都完成后再定位到主页

        requestLayout();

        // The old tab views were removed, so only the new tab at selectedPage needs highlighting;
        // with no pages it is null.
        selectedTab = (TitleTab) tabContainer.getChildAt(selectedPage);
        if (selectedTab != null) {
            selectedTab.setHighlighted(true);
        }

    }

    public void hideTabIndicator(int position) {
        View view = tabContainer.getChildAt(position);
        if (view != null && view instanceof TitleTab) {
            TitleTab tabView = (TitleTab) view;
            tabView.hideNewIndicator();
        }
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    /**
     * 绑定主页数据
     */
    public void updateSubjects(List<Subject> newSubject, boolean isKeepOldData) {
        // When keeping old data and the lengths match, entries are paired by index, and only pairs
        // with equal subject ids are updated. The existing object takes the new-content flag and
        // name from newSubject (held in oldIn), and only the affected tab's dot or title changes,
        // without a rebuild. Every other case replaces the list and rebuilds all tabs.
        if (isKeepOldData) {
            // An empty or null update is ignored when keeping old data, so existing tabs stay as
            // they are.
            if (newSubject == null || newSubject.size() == 0) return;
            if (subjects == null || subjects.size() == 0 || subjects.size() != newSubject.size()) {//如果旧数据为空或者数据长度不一致 则直接替换新数据
                setSubjectList(newSubject);
            } else {
                //更新提示状态
                for (int i = 0; i < subjects.size(); i++) {
                    Subject in = subjects.get(i);
                    if (in != null && newSubject.size() > i) {
                        Subject oldIn = newSubject.get(i);
                        if (oldIn != null) {
                            if (oldIn.getSubjectId() == in.getSubjectId()) {//主键相同在修改对象中的
                                if (in.hasNewComing() != oldIn.hasNewComing()) {//如果是否有新课与旧数据的状态不同则修改并更新界面
                                    in.setNewComing(oldIn.hasNewComing());
                                    setTabNewIndicator(oldIn.hasNewComing(), i);//设置标题小红点
                                }
                                // A null existing name is always overwritten, even by another
                                // null.
                                if (in.getSubjectName() == null || !in.getSubjectName().equals(oldIn.getSubjectName())) {
                                    in.setSubjectName(oldIn.getSubjectName());//标题发生变化，需要刷新
                                    setTabTitle(i, oldIn.getSubjectName());
                                }
                            }
                        }
                    }
                }
            }
        } else {
            setSubjectList(newSubject);
        }
    }

    //设置标题小红点
    private void setTabNewIndicator(boolean isNew, int index) {
        // 显示标题小红点
        if (isNew) {
            showTabIndicator(index);
        } else {
            // 隐藏标题小红点
            hideTabIndicator(index);
        }
    }

    public void showTabIndicator(int position) {
        View view = tabContainer.getChildAt(position);
        if (view != null && view instanceof TitleTab) {
            TitleTab tabView = (TitleTab) view;
            tabView.showNewIndicator();
        }
    }

    public int getMeetBoundState() {
        // Computed fresh from the current scroll position, so unlike meetBoundState it can return
        // STATE_CENTER and does not depend on the direction of scrolling.
        return computeMeetBoundState(this.getScrollX());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requeues a centring scroll that was cancelled on detach or requested before attaching.
        if (pendingScroll != null) {
            post(pendingScroll);
        }
        // Registration is paired with unregister in onDetachedFromWindow, so onEvent only arrives
        // while the view is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pendingScroll != null) {
            removeCallbacks(pendingScroll);
        }
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(LoadEntryCompletedEvent e) {
        if (e == null) {
            return;
        }
        // Only a load from cache recolors the tabs. EventBus calls onEvent on the posting thread,
        // so the view work is posted to the application's main handler.
        if (e.type == LoadDataType.LoadFromCache) {
            CourserApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (tabContainer != null && tabContainer.getChildCount() > 0) {
                        for (int i = 0; i < tabContainer.getChildCount(); i++) {
                            View view = tabContainer.getChildAt(i);
                            if (view != null && view instanceof TitleTab) {
                                ((TitleTab) view).updateTextColor();
                            }
                        }
                    }
                    if (selectedTab != null) {
                        selectedTab.setHighlighted(true);
                    }
                }
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // Forwarded because setViewPager takes the pager's single listener slot for this view.
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(arg0);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(arg0, arg1, arg2);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Marks the selection and centres the tab. The pager is already at this position, so its
        // setCurrentItem call does not change the page. The highlight and hidden dot then move to
        // the new tab.
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
        if (selectedTab != null) {
            selectedTab.setHighlighted(false);
        }
        View view = tabContainer.getChildAt(position);
        if (view != null && view instanceof TitleTab) {
            TitleTab tabView = (TitleTab) view;
            tabView.hideNewIndicator();
            selectedTab = tabView;
            selectedTab.setHighlighted(true);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Edge reporting depends on direction: left only while moving left into the first
        // threshold pixels, right only while moving right into the last ones. onScrolled fires on
        // every change, even without a child.
        if (getChildCount() > 0) {
            int paddingRight = getPaddingRight();
            int linearLayoutRight = getChildAt(0).getRight();
            if (oldl > l && l < meetBoundThreshold) {// 往左拖动，到左边界
                if (meetBoundState != STATE_LEFT) {
                    meetBoundState = STATE_LEFT;
                    if (meetBoundListener != null) {
                        meetBoundListener.onLeftBound();
                    }
                }
            } else if (oldl < l && l > linearLayoutRight + paddingRight - getWidth() - meetBoundThreshold) {// 往右拖动，到右边界
                if (meetBoundState != STATE_RIGHT) {
                    meetBoundState = STATE_RIGHT;
                    if (meetBoundListener != null) {
                        meetBoundListener.onRightBound();
                    }
                }
            } else {
                //都不显示
                meetBoundState = STATE_NONE;
            }
        }
        if (meetBoundListener != null) {
            meetBoundListener.onScrolled();
        }
    }

    /**
     * 设置位置
     */
    @Override
    public void setCurrentItem(final int item) {
        // Does nothing until a pager is set. An item outside the tab range clears every selected
        // state and scrolls nowhere.
        if (viewPager == null) {
            return;
        }
        selectedPage = item;
        viewPager.setCurrentItem(item);

        final int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = tabContainer.getChildAt(i);
            final boolean isSelected = (i == item);
            // The selected state drives the tab's color selector.
            child.setSelected(isSelected);
            if (isSelected) {
                scrollToTab(item);
            }
        }
    }

    public void setMeetBoundListener(MeetBoundListener meetBoundListener) {
        this.meetBoundListener = meetBoundListener;
    }

    /**
     * Only later scroll events and computeMeetBoundState use the new value; meetBoundState is not
     * recomputed.
     */
    public void setMeetBoundThreshold(int meetBoundThreshold) {
        this.meetBoundThreshold = meetBoundThreshold;
    }

    @Override
    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        // Only stored; the pager keeps calling this view, which forwards to it.
        pageChangeListener = listener;

    }

    /**
     * Set a listener that will be notified when the user clicks on a tab that is already selected. This does not
     * fire with a new page scroll event; this only occurs when the user has clicked on a tab, the ViewPager's
     * current item was already this position, and the view itself has been clicked.
     *
     * @param listener
     */
    public void setOnTabReselectedListener(final OnTabReselectedListener listener) {
        tabReselectedListener = listener;
    }

    /**
     * Rebuilds all tabs at once, so a pager with an adapter must already be set.
     */
    public void setSubjectList(List<Subject> subjects) {
        this.subjects = subjects;
        notifyDataSetChanged();
    }

    public void setTeacherSubjectList(List<TeacherSubject> teacherSubjects) {
        this.teacherSubjects = teacherSubjects;
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(final ViewPager view) {
        // Setting the same pager again does nothing. An adapter-less pager throws
        // IllegalStateException after the previous pager's listener has already been cleared. Tabs
        // are not rebuilt here; notifyDataSetChanged must follow.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        viewPager.setOnPageChangeListener(this);

    }

    /**
     * Scroll the tab container to the current position.
     */
    private void scrollToTab(final int tabIndex) {
        // Posting defers the measurement until layout, so getLeft and getWidth are valid, and
        // cancelling the previous runnable means only the latest target is scrolled to.
        final View tabView = tabContainer.getChildAt(tabIndex);
        if (pendingScroll != null) {
            removeCallbacks(pendingScroll);
        }
        pendingScroll = new Runnable() {
            @Override
            public void run() {
                // Centres the tab: with its left at 600, its width 200 and the view width 1080,
                // the target is 600 - 440 = 160. smoothScrollTo keeps the result within the scroll
                // range.
                final int scrollPosition = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPosition, 0);
                pendingScroll = null;
            }
        };

        post(pendingScroll);
    }

    public static interface OnTabReselectedListener {

        /**
         * Callback when the selected tab has been reselected.
         *
         * @param position Position of the current center item.
         */
        void onTabReselected(int position);
    }

    /**
     * 边界回调接口
     */
    public static interface MeetBoundListener {
        /**
         * Called on every scroll change, whether or not an edge was reached.
         */
        void onScrolled();

        /**
         * Called once each time scrolling left enters the left threshold zone.
         */
        void onLeftBound();

        /**
         * Called once each time scrolling right enters the right threshold zone.
         */
        void onRightBound();
    }
}
