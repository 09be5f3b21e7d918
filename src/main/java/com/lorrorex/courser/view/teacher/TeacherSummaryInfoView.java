/*
 * Hosts the profile, course and gift sections of a teacher page and controls their order and
 * titles. init maps three link schemes to the page-type constants, sets the default order profile,
 * videos, gifts, and finds the three section views in the inflated layout. setData forwards one
 * teacher to every section. setPageOrder rebuilds the page container in a given order.
 * setPageOrderFromPageLayoutData turns configured cards into section titles and a stored order,
 * but it does not rebuild the container.
 */
package com.lorrorex.courser.view.teacher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.model.contact.TeacherDetailPageLayoutData;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherSummaryInfoView extends LinearLayout {

    /**
     * These page types are the values stored in pageOrder and pageTypeByScheme; setPageTitle and
     * setPageOrder switch on them and ignore any other number.
     */
    public static final int PAGE_PROFILE = 0;
    public static final int PAGE_VIDEOS = 1;
    public static final int PAGE_GIFTS = 2;
    public static final int PAGE_TYPE_COUNT = 3;

    private Teacher teacher;
    private ViewGroup pageContainer;
    private TeacherSummaryInfoPersonalView personalView;
    private TeacherSummaryInfoCourseView courseView;
    private TeacherSummaryInfoGiftView giftView;
    private List<Integer> pageOrder = new ArrayList<>();
    /**
     * This map is public and mutable. A card whose forward string is not a key here is skipped by
     * setPageOrderFromPageLayoutData.
     */
    public Map<String, Integer> pageTypeByScheme = new HashMap<>();


    public TeacherSummaryInfoView(Context context) {
        super(context);
        init();
    }

    public TeacherSummaryInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TeacherSummaryInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Change dip to px
     *
     * @param context The context to get resources
     * @param dipValue The dip value to change
     * @return int value in px.
     */
    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dip at density 1.5 gives
        // 4.5 + 0.5 = 5 px.
        return (int) (dipValue * scale + 0.5f);
    }

    private void init() {
        // init page type by scheme
        pageTypeByScheme.put("lexuegaokao://teacher/detail/profile", PAGE_PROFILE);
        pageTypeByScheme.put("lexuegaokao://teacher/detail/videos", PAGE_VIDEOS);
        pageTypeByScheme.put("lexuegaokao://teacher/detail/gifts", PAGE_GIFTS);

        // This default order holds until setPageOrder or setPageOrderFromPageLayoutData replaces
        // it.
        pageOrder.add(PAGE_PROFILE);
        pageOrder.add(PAGE_VIDEOS);
        pageOrder.add(PAGE_GIFTS);

        GlobalData globalData = GlobalData.getInstance();

        teacher = globalData.getSelectedTeacher();

        // init views
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.view_teacher_summaryinfoview, this);
        pageContainer = (ViewGroup)view.findViewById(R.id.teacher_info_page_content_container);

        // The three sections are found by id and cast to their classes, so the layout must declare
        // them with these types or the cast throws.
        personalView = (TeacherSummaryInfoPersonalView)view.findViewById(R.id.teacher_info_layout_container);

        courseView = (TeacherSummaryInfoCourseView)view.findViewById(R.id.teacher_courselist_layout_container);

        giftView = (TeacherSummaryInfoGiftView)view.findViewById(R.id.teacher_giftlist_layout_container);

        personalView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (teacher != null) {
                    openTeacherProfile();
                }
            }
        });
        courseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (teacher == null) return;
            }
        });

    }

    private void setPageTitle(int pageType, String title) {
        // Sends the title to the one section matching the page type. An unknown type, or a section
        // that was not found, is ignored.
        switch (pageType) {

            case PAGE_PROFILE:
                if (personalView != null) {
                    personalView.setPageInfoTitle(title);
                }
                break;
            case PAGE_VIDEOS:
                if (courseView != null) {
                    courseView.setPageInfoTitle(title);
                }
                break;
            case PAGE_GIFTS:
                if (giftView != null) {
                    giftView.setPageInfoTitle(title);
                }
                break;
        }

    }

    private void onTeacherChanged(Teacher teacher) {
    }

    private void openTeacherProfile() {
    }

    private void openTeacherPage() {
        ActivityNavigator.openTeacherVideoList(getContext());
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Set data.
     *
     * @param teacher The teacher to set.
     */
    public void setData(Teacher teacher) {
        this.teacher = teacher;
        // Each section stores the teacher and refreshes its own views. Calling this method keeps
        // all three on the same teacher.
        personalView.setData(teacher);
        courseView.setData(teacher);
        giftView.setData(teacher);
        onTeacherChanged(teacher);
    }

    /**
     * 改变页面展示顺序

     */
    public void setPageOrder(Integer[] pageOrder) {
        if (pageOrder == null || pageOrder.length == 0) {
            return;
        }

        // Arrays.asList wraps the caller's array, so the stored list has a fixed size and reflects
        // later writes to that array.
        this.pageOrder = Arrays.asList(pageOrder);

        // All children are removed before being added again, because a view that still has a
        // parent cannot be added. A page type listed twice would still hit that rule on its second
        // add.
        pageContainer.removeAllViews();

        for (int i = 0; i < this.pageOrder.size(); i++) {
            int nPageType = this.pageOrder.get(i);
            LinearLayout.LayoutParams params = null;
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            int marginTop = i != 0 ? dipToPx(getContext(), 0) : 0;
            params.setMargins(0, marginTop, 0, 0);

            // Numbers other than the three page types add nothing, so [2, 5, 0] shows the gifts
            // section, then the profile section.
            switch (nPageType) {
                case PAGE_PROFILE:
                    pageContainer.addView(personalView, params);
                    break;
                case PAGE_VIDEOS:
                    pageContainer.addView(courseView, params);
                    break;
                case PAGE_GIFTS:
                    pageContainer.addView(giftView, params);
                    break;
            }
        }
    }

    public void setPageOrderFromPageLayoutData(TeacherDetailPageLayoutData pageLayoutConfig) {
        // A null config, a null card list or an empty card list leaves both the order and the
        // titles unchanged.
        if (pageLayoutConfig != null && pageLayoutConfig.profile_cards != null && pageLayoutConfig.profile_cards.size() > 0) {
            int nInfoCount = pageLayoutConfig.profile_cards.size();
            String[] strPageTitles = new String[nInfoCount];
            List<Integer> pageOrders = new ArrayList<>();
            for (int i = 0; i < nInfoCount; i++) {
                String strPageTitle = pageLayoutConfig.profile_cards.get(i).card_name;
                String strPageScheme = pageLayoutConfig.profile_cards.get(i).forward;
                // Example: cards forwarding to the videos scheme, an unknown string and the
                // profile scheme give pageOrders [1, 0]. Their titles go to the course and profile
                // sections.
                Integer nPageType = pageTypeByScheme.get(strPageScheme);
                if (nPageType != null) {
                    pageOrders.add(nPageType);
                    strPageTitles[i] = strPageTitle;
                    setPageTitle(nPageType, strPageTitle);
                }
            }

            // The stored order is replaced only if at least one card matched. pageContainer is not
            // rebuilt here.
            if (pageOrders.size() > 0) {
                pageOrder = pageOrders;
            }

        }
    }
}
