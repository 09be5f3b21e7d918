/*
 * Hosts the main screen: a subject tab strip over a pager of content fragments, a bottom tab bar,
 * a search button and a drag-to-reorder tab editor. EventBus events drive it. Completed subject
 * loads and tab refreshes rebuild the pager from HomeCoursesModel's list. Sign-in and sign-out
 * clear that list and force a rebuild once new data arrives. The editor works on a copy of the
 * subject list. Choosing done or tapping a tile writes the copy back to the model and database,
 * then posts RefreshTabEvent, which this fragment receives to rebuild its own tabs.
 */
package com.lorrorex.courser.fragment.main;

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
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.adapter.shared.CommonFragmentPagerAdapter;
import com.lorrorex.courser.adapter.shared.SubjectDragAdapter;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.RequestHelper;
import com.lorrorex.courser.bean.GoToDefaultPageEvent;
import com.lorrorex.courser.bean.LoadSubjectCompletedEvent;
import com.lorrorex.courser.bean.MenuType;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.bean.RefreshTabEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.bean.SignOutEvent;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.HomeCoursesModel;
import com.lorrorex.courser.model.contact.Subject;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.view.shared.HomeTitlePageIndicator;
import com.lorrorex.courser.view.shared.TabBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.tab.DragGridView;
import com.lorrorex.courser.view.tab.TabEditView;
import com.lorrorex.courser.view.widget.CustomViewPager;
import com.lorrorex.courser.view.widget.InterceptedEventRelativeLayout;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the drag grid's item-click listener and its change-tip listener, so both ways of
 * finishing an edit come back here.
 */
public class MainFragment extends BaseFragment implements AdapterView.OnItemClickListener, DragGridView.OnChangeTipListener {
    /**
     * Set by sign-in and sign-out so the next updateSubjects rebuilds fragments even when the
     * subject list compares equal; updateSubjects clears it again.
     */
    private boolean needReload;

    private InterceptedEventRelativeLayout contentContainer;
    private TabEditView tabEditView;
    private List<Subject> subjects;
    private List<Fragment> fragments;
    private HomeFragment homeFragment;
    private HomeTitlePageIndicator titleIndicator;
    private View searchContainer;
    private View arrowContainer;
    private ImageView arrowImage;
    private CustomViewPager viewPager;
    private TabBar tabBar;
    private TextView doneText;
    /**
     * Position last selected in the pager. showTabEditor uses it to pick the highlighted subject,
     * and RefreshDataEvent compares it with homeIndex.
     */
    private int currentPage;
    private static final int MAX_TABS = 6;
    /**
     * Stays -1 until a subject with id RECOMMEND_ID is built. It is a position in fragments, and
     * RefreshDataEvent compares it with currentPage.
     */
    private int homeIndex = -1;
    private CommonFragmentPagerAdapter pagerAdapter;
    private DragGridView dragGridView;
    private SubjectDragAdapter tabEditAdapter;
    /**
     * On each ACTION_DOWN, turns off interception in the content container; returning false leaves
     * the touch unconsumed, so child views still receive it.
     */
    View.OnTouchListener contentTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x, y;
            x = event.getX();
            y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    contentContainer.setInterceptEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    break;
            }
            return false;
        }
    };

    /**
     * Builds, but does not start, a 100 ms animator that rewrites the view's layout height on
     * every frame; the caller adds an interpolator or listeners and starts it.
     */
    private ValueAnimator createHeightAnimator(final View view, int start, int end) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (int) animator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.setDuration(100);
        return valueAnimator;
    }

    private void initViews(View parent) {
        tabBar = (TabBar) parent.findViewById(R.id.mainfragment_tab_bar);
        // The tab bar reports selections to the activity's static instance, so that instance must
        // exist before this view is built.
        tabBar.setTabSelectedListener(MainActivity.instance);

        tabEditView = (TabEditView) parent.findViewById(R.id.mainfragment_tabeditview_container);

        dragGridView = (DragGridView) parent.findViewById(R.id.tabeditview_dragGridView);
        dragGridView.setChangeTipListener(this);
        dragGridView.setOnItemClickListener(this);
        doneText = (TextView) parent.findViewById(R.id.tabeditview_indicator);

        searchContainer = parent.findViewById(R.id.mainfragment_search_button_container);
        searchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getHostActivity();
                activity.switchMenu(MenuType.Search);
            }
        });

        arrowContainer = parent.findViewById(R.id.mainfragment_arrow);
        arrowImage = (ImageView) parent.findViewById(R.id.mainfragment_arrow_image);
        arrowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor's visibility decides the toggle. GONE opens it; any other state
                // closes it and drops the adapter, so the next open builds a fresh copy.
                if (tabEditView.getVisibility() == View.GONE) {
                    showTabEditor();
                } else {
                    hideTabEditor();
                    tabEditAdapter = null;
                }
            }
        });
        // Gives the error view full size but a bottom margin equal to the tab bar height, so
        // loading and error states leave the tab bar uncovered.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = getHostActivity().getResources().getDimensionPixelSize(R.dimen.view_shared_tabbar_height);
        attachErrorView((ViewGroup) parent, layoutParams);

        titleIndicator = (HomeTitlePageIndicator) parent.findViewById(R.id.mainfragment_indicator);
        viewPager = (CustomViewPager) parent.findViewById(R.id.mainfragment_viewpager);
        // Raises the tab bar above its siblings in the parent layout, so content and overlays
        // added there do not hide it.
        tabBar.bringToFront();

        contentContainer = (InterceptedEventRelativeLayout) parent.findViewById(R.id.mainfragment_content_container);
        contentContainer.setInterceptEvent(false);
        contentContainer.setOnTouchListener(contentTouchListener);
    }

    /**
     * Decides whether the pager must be rebuilt. With needReload false, a rebuild happens when the
     * old list is null or empty, the new one is null, the sizes differ or the lists are unequal.
     * For example, old [A,B] and new [A,B,C] rebuild, while old [A,B] and new [A,B] only refresh
     * the indicator. With needReload true, it always rebuilds and clears the flag.
     */
    private void updateSubjects() {
        boolean needBuild = true;
        List<Subject> newSubjects = HomeCoursesModel.getInstance().getSubjects();
        if (!needReload) {
            if (subjects == null || subjects.size() == 0 || newSubjects == null || newSubjects.size() != subjects.size() || !CourserUtils.listsEqual(subjects, newSubjects)) {
                needBuild = true;
            } else {
                needBuild = false;
            }
        } else {
            needReload = false;
        }
        // The new list replaces the old one whether or not a rebuild follows, so later comparisons
        // use the latest model data.
        subjects = newSubjects;
        if (needBuild) {
            // A null or empty list falls back to the single default tab, so the pager is never
            // left with no pages.
            if (subjects == null || subjects.size() == 0) {
                addDefaultSubject();
            }
            buildFragments();
        } else {
            titleIndicator.setSubjectList(subjects);
        }

    }

    /**
     * Builds one fragment per non-null subject, in list order, then installs them in a new pager.
     * The index counts only fragments actually added, which makes homeIndex a position in
     * fragments.
     */
    private void buildFragments() {
        if (subjects == null || subjects.size() == 0) {
            return;
        }

        Fragment fragment;
        List<Fragment> temp = new ArrayList<Fragment>();
        int index = 0;
        for (Subject subject : subjects) {
            if (subject == null) {
                continue;
            }
            // the recommended tab is shown by the shared home fragment
            if (subject.video_subject_id == Subject.RECOMMEND_ID) {
                // The home fragment is created once and reused across rebuilds; a reused one is
                // asked to reload its video list instead.
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                } else {
                    homeFragment.reloadVideoList();
                }
                temp.add(homeFragment);
                homeIndex = index;
            } else {
                fragment = new SubFragment();
                Bundle arguments = new Bundle();
                // Each other subject gets a SubFragment whose filter argument names its id; an id
                // of 5 gives "subject_id=5".
                arguments.putString(SubFragment.FILTER_KEY, "subject_id=" + subject.video_subject_id);
                fragment.setArguments(arguments);

                temp.add(fragment);
            }
            index++;
        }
        fragments = temp;
        setupViewPager();
    }

    /**
     * Creates a new adapter over the current fragments on every rebuild. Page titles come from
     * subjects by position: a null subject gives an empty title, and a position past the list end
     * gives null.
     */
    private void setupViewPager() {
        pagerAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), fragments) {
            @Override
            public CharSequence getPageTitle(int position) {
                String title = null;
                if (subjects != null && subjects.size() > position) {
                    Subject subject = subjects.get(position);
                    title = subject == null ? "" : subject.video_subject_name;
                }
                return title;
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(1);
        titleIndicator.setViewPager(viewPager);
        titleIndicator.setSubjectList(subjects);
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                Subject subject = null;
                if (subjects != null && subjects.size() > position) {
                    subject = subjects.get(position);
                }
                // Captured before the flag is cleared below, because the read request at the end
                // must still know that the subject had new content.
                boolean hadNewComing = subject != null && subject.hasNewComing();
                if (fragments != null && fragments.size() > position) {
                    for (int index = 0; index < fragments.size(); index++) {
                        Fragment fragment = fragments.get(index);
                        if (fragment != null) {
                            if (index == position) {
                                if (fragment instanceof HomeFragment) {
                                    ((HomeFragment) fragment).reload(subject == null ? false : subject.hasNewComing());
                                } else if (fragment instanceof SubFragment) {
                                    ((SubFragment) fragment).requestData(subject == null ? false : subject.hasNewComing());
                                }
                            } else {
                                if (fragment instanceof HomeFragment) {
                                    ((HomeFragment) fragment).stopRefreshing();
                                } else if (fragment instanceof SubFragment) {
                                    ((SubFragment) fragment).clearPendingLoad();
                                }
                            }
                        }
                    }
                }
                if (subject != null) {
                    if (subject.hasNewComing()) {
                        subject.setNewComing(false);
                    }
                    // Reports a navigation event named after the subject id; subject id 3 gives
                    // "HomeNav_3".
                    CourserApplication.getAppDelegate().onEvent("HomeNav_" + subject.video_subject_id);
                }
                if (hadNewComing) {
                    // Subject is non-null here because hadNewComing can only be true for a
                    // non-null subject. The subject id is formatted into the read URL and sent
                    // through the host activity.
                    String url = String.format(ApiUrls.videoListReadUrl, subject.getSubjectId());
                    RequestHelper.sendRequest(url, getHostActivity());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ViewTreeObserver ob = titleIndicator.getViewTreeObserver();
        if (ob != null) {
            // The listener removes itself on its first call, so it runs once. Before Jelly Bean
            // only the older removal method exists, which is why the API check chooses between
            // them.
            ob.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = titleIndicator.getViewTreeObserver();
                    if (obs != null) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            obs.removeGlobalOnLayoutListener(this);
                        } else {
                            obs.removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
        }
        // Every rebuild returns to the first page, and currentPage is set directly instead of
        // waiting for a page-selected callback.
        viewPager.setCurrentItem(0, false);
        currentPage = 0;
    }

    /**
     * Replaces subjects with a single tab with id RECOMMEND_ID, which buildFragments maps to the
     * shared HomeFragment.
     */
    private void addDefaultSubject() {
        subjects = new ArrayList<Subject>();
        Subject recommendSubject = new Subject();
        recommendSubject.video_subject_name = "推荐";
        recommendSubject.video_subject_id = Subject.RECOMMEND_ID;
        subjects.add(0, recommendSubject);
    }

    /**
     * Opens the editor. Fixed tabs are marked, a copy of the subjects is handed to the drag
     * adapter along with the subject at currentPage, and the editor grows from height 0 to screen
     * height with an accelerating interpolator while the arrow turns 0 to 180 degrees.
     */
    private void showTabEditor() {
        CourserApplication.getAppDelegate().onEvent("ManageSubject");
        if (tabEditView != null) {
            // the RECOMMEND_ID and ZONGHE_ID subjects are fixed tabs that cannot be dragged
            List<Integer> invalidePos = new ArrayList<Integer>();
            for (int i = 0; i < subjects.size(); i++) {
                if (subjects.get(i).getSubjectId() == Subject.RECOMMEND_ID || subjects.get(i).getSubjectId() == Subject.ZONGHE_ID) {
                    invalidePos.add(i);
                }
            }
            dragGridView.setInvalidePosition(invalidePos);

            // Dragging reorders only this new list, which holds the same Subject objects, so
            // subjects keeps its order until the edit is committed.
            List<Subject> copySubjects = new ArrayList<Subject>();
            for (Subject subject : subjects) {
                copySubjects.add(subject);
            }
            tabEditAdapter = new SubjectDragAdapter(getHostActivity(), copySubjects, copySubjects.get(currentPage));
            dragGridView.setAdapter(tabEditAdapter);
            tabEditView.setVisibility(View.VISIBLE);
            ValueAnimator valueAnimator = createHeightAnimator(tabEditView, 0, CourserApplication.getScreenHeight());
            valueAnimator.setInterpolator(new AccelerateInterpolator());
            valueAnimator.start();

            RotateAnimation rotate = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setFillAfter(true);
            rotate.setDuration(100);
            arrowImage.startAnimation(rotate);
        }
    }

    private void hideTabEditor() {
        // Shrinks from the editor's current height to 0 and sets GONE only when the animation
        // ends. While it runs, the editor still reads as VISIBLE to the arrow toggle and the back
        // key.
        ValueAnimator valueAnimator = createHeightAnimator(tabEditView, tabEditView.getHeight(), 0);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tabEditView.setVisibility(View.GONE);
            }
        });
        valueAnimator.start();

        // Turns the arrow from 180 back to 0, matching the rotation made when the editor opened.
        RotateAnimation rotate = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setFillAfter(true);
        rotate.setDuration(100);
        arrowImage.startAnimation(rotate);
    }

    public void refreshHome() {
        // Does nothing until buildFragments has created the home fragment.
        if (homeFragment != null) {
            homeFragment.reloadFromCache();
        }
    }

    public void pauseHome() {
        // Like refreshHome, a no-op before the home fragment exists.
        if (homeFragment != null) {
            homeFragment.stopRefreshing();
        }

    }

    /******************** Callback ********************/

    @Override
    public void onChangeTip() {
        // Called by the drag grid to switch the label into an active done button; its click
        // commits the edited order.
        doneText.setText("完成");
        doneText.setTextColor(Color.parseColor("#0099ff"));
        doneText.setClickable(true);
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourserApplication.getAppDelegate().onEvent("TabDone");
                hideTabEditor();
                doneText.setText("长按拖动");
                doneText.setTextColor(Color.parseColor("#526373"));
                doneText.setClickable(false);
                // The edited order goes to the model, the stored copy and the database before
                // RefreshTabEvent is posted. This fragment receives that event and rebuilds, which
                // resets the pager to page 0.
                HomeCoursesModel.getInstance().setSubjects(tabEditAdapter.getSubjects());
                HomeCoursesModel.getInstance().setDBSubjects(tabEditAdapter.getSubjects());
                HomeCoursesModel.getInstance().cacheSubjectIntoDB();
                EventBus.getDefault().post(RefreshTabEvent.build(MainFragment.class.getSimpleName()));
                // Runs after the post, so the page the adapter reports as current wins over the
                // reset to 0 that a rebuild performs.
                viewPager.setCurrentItem(tabEditAdapter.getCurrentIndex());
            }
        });
    }

    @Override
    public boolean handleBackKey() {
        // Returns true only when the editor was visible and is now closing, telling the caller the
        // back key was consumed.
        boolean retVal = false;
        if (tabEditView.getVisibility() == View.VISIBLE) {
            this.hideTabEditor();
            retVal = true;
        }

        return retVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, from onCreate to onDestroy, not only while its
        // view exists.
        EventBus.getDefault().register(this);

        CourserApplication.getAppDelegate().onEvent("Home");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_mainfragment, null);
        initViews(view);
        // Subjects are read from the database and then requested from the model's loader. The
        // loading view stays up until LoadSubjectCompletedEvent or RefreshTabEvent hides it.
        HomeCoursesModel.getInstance().loadSubjectFromDB();
        HomeCoursesModel.getInstance().loadSubjectData();
        showError(BaseErrorView.ErrorType.Loading);
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(GoToDefaultPageEvent event) {
        if (event != null) {
            // Only events whose key equals this class's simple name are handled. The child-count
            // check skips the jump while the pager holds no pages.
            if (MainFragment.class.getSimpleName().equals(event.getEventKey())) {
                if (viewPager.getChildCount() > 0) {
                    viewPager.setCurrentItem(0);
                }
            }
        }
    }

    /**
     * A finished subject load hides the loading view and runs the rebuild decision in
     * updateSubjects.
     */
    public void onEvent(LoadSubjectCompletedEvent event) {
        if (event != null) {
            hideError();
            updateSubjects();
        }
    }

    /**
     * Reloads subjects for events keyed to this class. If the home tab is the current page, the
     * home fragment also reloads without the new-content flag.
     */
    public void onEvent(RefreshDataEvent event) {
        if (event != null) {
            if (MainFragment.class.getSimpleName().equals(event.getEventKey())) {
                HomeCoursesModel.getInstance().loadSubjectData();
                if (currentPage == homeIndex && homeFragment != null) {
                    homeFragment.reload(false);
                }
            }
        }
    }

    /**
     * Received both from other senders and from this fragment's own edits, so a committed reorder
     * reaches updateSubjects here.
     */
    public void onEvent(RefreshTabEvent event) {
        if (event != null) {
            hideError();
            updateSubjects();
        }
    }

    public void onEvent(SignInEvent event) {
        if (event != null) {
            // The flag makes the next completed load rebuild every tab even if the new list
            // matches the old one. The model's subjects are cleared and reloaded under the loading
            // view.
            needReload = true;
            HomeCoursesModel.getInstance().clearSubjects();
            HomeCoursesModel.getInstance().loadSubjectData();
            showError(BaseErrorView.ErrorType.Loading);
        }
    }

    public void onEvent(SignOutEvent event) {
        if (event != null) {
            // Handled the same way as sign-in: force a rebuild, clear the model's subjects and
            // reload them.
            needReload = true;
            HomeCoursesModel.getInstance().clearSubjects();
            HomeCoursesModel.getInstance().loadSubjectData();
            showError(BaseErrorView.ErrorType.Loading);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click is reported for any grid, but only the tab editor's grid commits the edit.
        // Tapping a tile does the same work as the done button, then jumps to the tapped tile.
        CourserApplication.getAppDelegate().onEvent("ClickSubject");
        switch (parent.getId()) {
            case R.id.tabeditview_dragGridView:
                CourserApplication.getAppDelegate().onEvent("TabDone");
                hideTabEditor();
                doneText.setText("长按拖动");
                doneText.setTextColor(Color.parseColor("#526373"));
                doneText.setClickable(false);
                HomeCoursesModel.getInstance().setSubjects(tabEditAdapter.getSubjects());
                HomeCoursesModel.getInstance().setDBSubjects(tabEditAdapter.getSubjects());
                HomeCoursesModel.getInstance().cacheSubjectIntoDB();
                EventBus.getDefault().post(RefreshTabEvent.build(MainFragment.class.getSimpleName()));
                // The position is the tile's place in the edited order, which is the order the
                // rebuilt pager now uses.
                viewPager.setCurrentItem(position);
                break;
            default:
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
