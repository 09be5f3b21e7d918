/*
 * Shows teacher lists as pager tabs, one TeacherListFragment per teacher subject, with a
 * collapsible panel for reordering those subjects. onCreateView asks TeacherSubjectModel to load
 * subjects and shows a loading view. A LoadTeacherSubjectCompletedEvent or RefreshTabEvent then
 * runs updateSubjects, which rebuilds the fragments and pager only when the list changed or a
 * reload was forced; otherwise it only refreshes the indicator. The arrow toggles the edit panel,
 * which works on a copy of the list. Confirming with the indicator text or tapping a grid item
 * saves the new order to the model and posts a RefreshTabEvent, which comes back through
 * updateSubjects. The fragment registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.lorrorex.courser.fragment.teacher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.adapter.shared.CommonFragmentPagerAdapter;
import com.lorrorex.courser.adapter.shared.TeacherSubjectDragAdapter;
import com.lorrorex.courser.bean.GoToDefaultPageEvent;
import com.lorrorex.courser.bean.LoadTeacherSubjectCompletedEvent;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.bean.RefreshTabEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.bean.SignOutEvent;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.TeacherSubjectModel;
import com.lorrorex.courser.model.contact.Subject;
import com.lorrorex.courser.model.contact.TeacherSubject;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.view.shared.HomeTitlePageIndicator;
import com.lorrorex.courser.view.shared.TabBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView.ErrorType;
import com.lorrorex.courser.view.tab.DragGridView;
import com.lorrorex.courser.view.tab.TabEditView;
import com.lorrorex.courser.view.widget.CustomViewPager;
import com.lorrorex.courser.view.widget.InterceptedEventRelativeLayout;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师列表容器页面
 *
 * @category Fragment
 */
public class TeacherListMainFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, DragGridView.OnChangeTipListener {

    /**
     * One TeacherListFragment per non-null entry of teacherSubjects, in list order; buildFragments
     * replaces the whole list and hands it to a new pager adapter. Null entries are skipped, so
     * indexes match teacherSubjects only when the list holds no nulls.
     */
    private List<Fragment> fragments;

    /**
     * 显示老师列表tab的viewPager
     */
    private CustomViewPager viewPager;
    /**
     * 老师列表tab的indicator
     */
    private HomeTitlePageIndicator pageIndicator;

    /**
     * 容器适配器
     */
    private CommonFragmentPagerAdapter pagerAdapter;

    /**
     * 底部筛选view
     */
    private TabEditView tabEditView;

    /**
     * 当前生效的老师列表tab
     */
    private List<TeacherSubject> teacherSubjects;

    /**
     * 当前显示的老师科目tab的drag adapter
     */
    private TeacherSubjectDragAdapter tabEditAdapter;


    /**
     * 打开科目编辑面板的提示文字view
     */
    private View arrowView;

    /**
     * 长按拖动、完成的文本槽中的TextView
     */
    private TextView editIndicator;

    /**
     * 展开收起箭头
     */
    private ImageView arrowImage;


    /**
     * 是否强制读取线上数据
     */
    private boolean forceReload;

    /**
     * 筛选框拖框GridView
     */
    private DragGridView dragGridView;
    private List<Subject> subjects;
    /**
     * 当前选中的页面位置
     */
    private int currentPosition;
    private static final int defaultTabLimit = 6;
    /**
     * Content layout whose event interception is switched off at init and again on every
     * touch-down by contentTouchListener.
     */
    private InterceptedEventRelativeLayout contentContainer;

    /**
     * 内容区域的触摸监听
     */
    View.OnTouchListener contentTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                // Each new gesture starts with interception off, so the touch reaches the child
                // views unless something turns interception on later in the gesture.
                case MotionEvent.ACTION_DOWN:
                    // 事件传递下去
                    contentContainer.setInterceptEvent(false);
                    break;
            }
            // Returning false means this listener never consumes the event, so the container's
            // normal touch handling still runs.
            return false; // 事件继续传递
        }
    };

    private int selectedIndex = -1;

    /**
     * 改变view高度的动画
     *
     * @param target    view
     * @param fromValue 初始height
     * @param toValue   结束height
     * @return 动画
     */
    private ValueAnimator createHeightAnimator(final View target,
                                               int fromValue, int toValue) {
        // Each frame writes the animated int into the target's layout height and reapplies the
        // params to force a relayout; for example, 0 to the screen height over 100 ms grows the
        // panel from nothing to full screen.
        final ValueAnimator animator = ValueAnimator.ofInt(fromValue, toValue);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                layoutParams.height = value;
                target.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(100);
        return animator;
    }

    private TabBar tabBar;

    /**
     * Finds and wires the views; must run before any event handler, since they all use these
     * fields.
     */
    private void initViews(View rootView) {
        tabBar = (TabBar) rootView.findViewById(R.id.teacherlistfragment_tab_bar);
        tabBar.setTabSelectedListener(MainActivity.instance);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The error view fills the root except for a bottom margin equal to the tab bar height, so
        // the tab bar stays visible and usable while errors or loading are shown.
        params.bottomMargin = getHostActivity().getResources().getDimensionPixelSize(R.dimen.view_shared_tabbar_height);
        attachErrorView((ViewGroup) rootView, params);

        pageIndicator = (HomeTitlePageIndicator) rootView.findViewById(R.id.teacherlistfragment_indicator);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.teacherlistfragment_viewpager);
        contentContainer = (InterceptedEventRelativeLayout) rootView
                .findViewById(R.id.teacherlistfragment_content_container);
        contentContainer.setInterceptEvent(false);
        contentContainer.setOnTouchListener(contentTouchListener);

        // 筛选框初始化
        tabEditView = (TabEditView) rootView
                .findViewById(R.id.teacherlistfragment_tabeditview_container);
        dragGridView = (DragGridView) rootView.findViewById(R.id.tabeditview_dragGridView);
        dragGridView.setChangeTipListener(this);
        dragGridView.setOnItemClickListener(this);
        editIndicator = (TextView) rootView.findViewById(R.id.tabeditview_indicator);

        arrowView = rootView.findViewById(R.id.teacherlistfragment_arrow);
        arrowImage = (ImageView) rootView.findViewById(R.id.teacherlistfragment_arrow_image);
        // Toggles by visibility alone. hideEditPanel sets GONE only when its animation ends, so a
        // click during the 100 ms collapse calls hideEditPanel again rather than reopening the
        // panel.
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabEditView.getVisibility() == View.GONE) {
                    showEditPanel();
                } else {
                    hideEditPanel();
                    tabEditAdapter = null;
                }
            }
        });
        // Moves the tab bar to the end of its parent's child order, so it is drawn above siblings
        // added earlier.
        tabBar.bringToFront();
    }

    /**
     * 改变老师列表数据后，重新加载
     */
    private void updateSubjects() {
        // Reload is skipped only when no reload is forced, the current list is non-empty, and the
        // new list has the same size and passes listsEqual. For example, current [推荐, A] and new
        // [推荐, A] only refreshes the indicator, while new [推荐, B] rebuilds every page. A forced
        // reload is consumed by this call.
        List<TeacherSubject> newSubjects = TeacherSubjectModel.getInstance()
                .getTeacherSubjects();
        boolean needReload = true;
        if (!forceReload) {
            if (this.teacherSubjects != null
                    && this.teacherSubjects.size() != 0) {
                if (newSubjects != null
                        && newSubjects.size() == this.teacherSubjects.size()) {
                    if (CourserUtils.listsEqual(this.teacherSubjects,
                            newSubjects)) {
                        needReload = false;
                    }
                }
            }
        } else {
            forceReload = false;
        }

        // The new list is stored even when nothing is rebuilt, so the next comparison is made
        // against it.
        this.teacherSubjects = newSubjects;
        if (needReload) {
            // A null or empty list becomes a single 推荐 tab, so the pager always has at least one
            // page after a rebuild.
            if (this.teacherSubjects == null || this.teacherSubjects.size() == 0) {
                addDefaultSubject();
            }

            buildFragments();
        } else {
            pageIndicator.setTeacherSubjectList(this.teacherSubjects);
        }
    }

    /**
     * 加载老师列表fragment
     */
    private void buildFragments() {
        // Does nothing on a null or empty list, leaving the old pager in place. Each page gets a
        // filterKey argument built from its subject id; for example, id 7 gives "subject_id=7".
        if (this.teacherSubjects != null && this.teacherSubjects.size() != 0) {
            List<Fragment> newFragments = new ArrayList<Fragment>();
            int i = 0;
            for (TeacherSubject tempSubject : this.teacherSubjects) {
                if (tempSubject != null) {
                    TeacherListFragment fragment = new TeacherListFragment();
                    Bundle bundle = new Bundle();
                    String filterKey = "subject_id=" + tempSubject.teacher_subject_id;
                    bundle.putString("filterKey", filterKey);
                    fragment.setArguments(bundle);

                    newFragments.add(fragment);
                    i++;
                }
            }

            this.fragments = newFragments;
            setupPager();
        }
    }

    /**
     * 配置viewPager
     */
    private void setupPager() {
        // A new adapter is built on each rebuild. Titles are read from teacherSubjects by
        // position: a null entry gives "", and a position past the end gives null.
        pagerAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), fragments) {
            @Override
            public CharSequence getPageTitle(int position) {
                String title = null;
                if (teacherSubjects != null && teacherSubjects.size() > position) {
                    TeacherSubject tempTeacherSubject = teacherSubjects.get(position);
                    if (tempTeacherSubject == null) {
                        title = "";
                    } else {
                        title = tempTeacherSubject.teacher_subject_name;
                    }
                }
                return title;
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);

        pageIndicator.setViewPager(viewPager);
        pageIndicator.setTeacherSubjectList(this.teacherSubjects);
        // The listener is set on the indicator, which was just given the pager. On each selection
        // it records currentPosition, starts loading only on the selected page, pauses loading on
        // all others, and logs a TeacherNav_ event with the subject id.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                TeacherSubject tempTeacherSubject = null;
                if (teacherSubjects != null && teacherSubjects.size() > position) {
                    tempTeacherSubject = teacherSubjects.get(position);
                }

                // For example, with 3 pages and position 1 selected, page 1 gets onResumeLoad
                // while pages 0 and 2 get onPauseLoad.
                if (fragments != null && fragments.size() > position) {
                    for (int i = 0; i < fragments.size(); i++) {
                        Fragment fragment = fragments.get(i);
                        if (fragment != null) {
                            if (i == position) {
                                if (fragment instanceof TeacherListFragment) {
                                    ((TeacherListFragment) fragment).onResumeLoad();
                                }
                            } else {
                                if (fragment instanceof TeacherListFragment) {
                                    ((TeacherListFragment) fragment).onPauseLoad();
                                }
                            }
                        }
                    }
                }

                if (tempTeacherSubject != null) {
                    CourserApplication.getAppDelegate().onEvent("TeacherNav_" + tempTeacherSubject.teacher_subject_id);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ViewTreeObserver viewTreeObserver = pageIndicator
                .getViewTreeObserver();
        if (viewTreeObserver != null) {
            // The listener removes itself on its first layout pass, so it runs only once. Before
            // API 16 the older, deprecated removal method has to be used.
            viewTreeObserver
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @TargetApi(16)
                        @Override
                        public void onGlobalLayout() {
                            ViewTreeObserver viewTreeObserver = pageIndicator
                                    .getViewTreeObserver();
                            if (viewTreeObserver != null) {
                                if (Build.VERSION.SDK_INT < 16) {
                                    viewTreeObserver
                                            .removeGlobalOnLayoutListener(this);
                                } else {
                                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                                }
                            }
                        }
                    });
        }
        // Every rebuild returns to the first page without a smooth scroll; callers that want
        // another page select it afterwards.
        currentPosition = 0;
        viewPager.setCurrentItem(0, false);
    }


    private void addDefaultSubject() {
        // Replaces, rather than extends, the current list with a one-item list.
        this.teacherSubjects = new ArrayList<TeacherSubject>();
        TeacherSubject defaultSubject = new TeacherSubject();
        defaultSubject.teacher_subject_name = "推荐";
        // RECOMMEND_ID is also one of the ids showEditPanel marks as fixed positions in the drag grid.
        defaultSubject.teacher_subject_id = TeacherSubject.RECOMMEND_ID;
        this.teacherSubjects.add(0, defaultSubject);
    }


    /**
     * 弹出科目编辑面板
     */
    private void showEditPanel() {
        // Logs the event, then fills the drag grid from the current tabs and animates the panel
        // open. Every entry in teacherSubjects must be non-null here, since getSubjectId is called
        // on each.
        CourserApplication.getAppDelegate().onEvent("ManageSubject");
        if (tabEditView != null) {
            List<Integer> invalidePositions = new ArrayList<Integer>();
            for (int i = 0; i < teacherSubjects.size(); i++) {
                TeacherSubject tempTeacherSubject = teacherSubjects.get(i);
                // Positions holding RECOMMEND_ID or subject id 100 are passed to the grid as invalid
                // positions.
                if (tempTeacherSubject.getSubjectId() == TeacherSubject.RECOMMEND_ID
                        || tempTeacherSubject.getSubjectId() == 100) {
                    invalidePositions.add(i);
                }
            }
            dragGridView.setInvalidePosition(invalidePositions);

            // A new list with the same elements, so reordering in the grid leaves teacherSubjects
            // untouched until the change is confirmed.
            List<TeacherSubject> copyTabs = new ArrayList<TeacherSubject>();
            for (TeacherSubject teacherSubject : teacherSubjects) {
                copyTabs.add(teacherSubject);
            }
            // The tab now on screen is passed as the selection, so currentPosition must be a valid
            // index into copyTabs.
            tabEditAdapter = new TeacherSubjectDragAdapter(getHostActivity(), copyTabs, copyTabs.get(currentPosition));
            dragGridView.setAdapter(tabEditAdapter);

            // The panel is made visible before its height animates up from 0 to the screen height,
            // so the growth can be seen.
            tabEditView.setVisibility(View.VISIBLE);
            // 面板高度从0开始展开

            ValueAnimator valueAnimator = createHeightAnimator(tabEditView,
                    0,
                    CourserApplication.getScreenHeight());
            valueAnimator.setInterpolator(new AccelerateInterpolator());
            valueAnimator.start();

            // 设置指示箭头方向
            RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setDuration(100);
            arrowImage.startAnimation(rotateAnimation);
        }
    }

    /**
     * 隐藏科目编辑面板
     */
    private void hideEditPanel() {
        // Collapses from the current measured height to 0. The view stays VISIBLE until the
        // animation ends, then becomes GONE.
        ValueAnimator heightAnimator = createHeightAnimator(tabEditView, tabEditView.getHeight(),
                0);
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tabEditView.setVisibility(View.GONE);
            }
        });
        heightAnimator.start();
        // 设置指示箭头方向
        RotateAnimation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(100);
        arrowImage.startAnimation(rotateAnimation);
    }

    /**
     * The drag grid calls this to switch the indicator to a clickable 完成. Its click closes the
     * panel, resets the indicator, saves the adapter's order to the model, syncs it to home and
     * posts RefreshTabEvent. That event also reaches this fragment, which rebuilds the pager to
     * page 0, so the final setCurrentItem then moves to the adapter's current position.
     */
    @Override
    public void onChangeTip() {
        editIndicator.setText("完成");
        editIndicator.setTextColor(Color.parseColor("#0099ff"));
        editIndicator.setClickable(true);
        editIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourserApplication.getAppDelegate().onEvent("TabDone");
                hideEditPanel();
                editIndicator.setText("长按拖动");
                editIndicator.setTextColor(Color.parseColor("#526373"));
                editIndicator.setClickable(false);
                List<TeacherSubject> list = tabEditAdapter.getSubjects();
                TeacherSubjectModel.getInstance().setTeacherSubjects(list);
                TeacherSubjectModel.getInstance().syncTeacherToHome(list);
                // 发送主页tab刷新广播, 本地刷新
                EventBus.getDefault().post(
                        RefreshTabEvent.build(TeacherListMainFragment.class.getSimpleName()));
                viewPager.setCurrentItem(tabEditAdapter.getCurrentPosition());
            }
        });
    }

    /**
     * Consumes the back key only while the edit panel is visible, and closes it.
     */
    @Override
    public boolean handleBackKey() {
        boolean result = false;
        if (tabEditView.getVisibility() == View.VISIBLE) {
            hideEditPanel();
            result = true;
        }
        return result;
    }

    /**
     * Registration here must be matched by the unregister in onDestroy, or the bus keeps calling a
     * destroyed fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册eventbus
        EventBus.getDefault().register(this);
        CourserApplication.getAppDelegate().onEvent("TeacherList");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_teacher_teacherslistfragment, null);
        initViews(rootView);
        // The loading state stays until LoadTeacherSubjectCompletedEvent hides it.
        TeacherSubjectModel.getInstance().loadSubjectData();
        showError(ErrorType.Loading);
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 回到默认页面
     *
     * @param event go to default page event
     */
    public void onEvent(GoToDefaultPageEvent event) {
        // Reacts only to events keyed with this class's simple name, and only switches to the
        // first page once the pager has child views.
        if (event != null
                && TeacherListMainFragment.class.getSimpleName().equals(
                event.getEventKey())) {
            if (viewPager.getChildCount() > 0) {
                viewPager.setCurrentItem(0);
            }
        }
    }

    /**
     * 老师列表数据加载完成
     *
     * @param event 消息结构
     */
    public void onEvent(LoadTeacherSubjectCompletedEvent event) {
        if (event != null) {
            hideError();
            updateSubjects();
        }
    }

    /**
     * 数据刷新（悬浮层点击）
     *
     * @param event 刷新数据
     */
    public void onEvent(RefreshDataEvent event) {
        // Only starts a reload; the result arrives later as LoadTeacherSubjectCompletedEvent.
        if (event != null
                && TeacherListMainFragment.class.getSimpleName().equals(
                event.getEventKey())) {
            TeacherSubjectModel.getInstance().loadSubjectData();
        }
    }

    /**
     * 刷新tab栏目数据
     *
     * @param event event
     */
    public void onEvent(RefreshTabEvent event) {
        // Unlike the keyed handlers, this one accepts any key, including the event this fragment
        // posts after an edit.
        if (event != null) {
            hideError();
            updateSubjects();
        }
    }

    public void onEvent(SignInEvent event) {
        if (event != null) {
            // Forcing the reload makes the next updateSubjects rebuild every page even if the
            // signed-in user's subject list matches the old one.
            forceReload = true;
            TeacherSubjectModel.getInstance().clearSubjects();
            TeacherSubjectModel.getInstance().loadSubjectData();
            showError(ErrorType.Loading);
        }
    }

    public void onEvent(SignOutEvent event) {
        if (event != null) {
            // Same forced rebuild as on sign-in, after the subjects are cleared and reloaded.
            forceReload = true;
            TeacherSubjectModel.getInstance().clearSubjects();
            TeacherSubjectModel.getInstance().loadSubjectData();
            showError(ErrorType.Loading);
        }
    }

    /**
     * Only clicks from the drag grid are handled. They commit the edited order just like the 完成
     * button, then open the tapped item; for example, tapping the third item selects page 2 after
     * the rebuild.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CourserApplication.getAppDelegate().onEvent("ClickSubject");
        switch (parent.getId()) {
            case R.id.tabeditview_dragGridView:
                CourserApplication.getAppDelegate().onEvent("TabDone");
                hideEditPanel();
                editIndicator.setText("长按拖动");
                editIndicator.setTextColor(Color.parseColor("#526373"));
                editIndicator.setClickable(false);
                List<TeacherSubject> list = tabEditAdapter.getSubjects();
                TeacherSubjectModel.getInstance().setTeacherSubjects(list);
                TeacherSubjectModel.getInstance().syncTeacherToHome(list);
                // 发送主页tab刷新广播, 本地刷新
                EventBus.getDefault().post(
                        RefreshTabEvent.build(TeacherListMainFragment.class.getSimpleName()));
                viewPager.setCurrentItem(position);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
