/*
 * Shows one live-course list item: cover, name, date range and a status label whose text and color
 * follow live_status, plus a seat count or enrollment hint. Every constructor inflates the layout
 * into this view, so children exist before any setter runs. setData stores the course, starts the
 * cover image load, then fills the texts through bindLiveCourse and updateStatus. Only the status
 * label has a click listener, and it acts only for playback status.
 */
package com.lorrorex.courser.view.mylexue;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.LiveCourse;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.xshchkt.R;

public class StudyPlanLiveItemView extends LinearLayout implements View.OnClickListener {

    //课程名称
    private TextView nameView;

    //课程介绍
    private TextView descriptionView;

    //课程状态
    private TextView statusTextView;
    //状态下方文字显示
    private TextView subStatusTextView;

    //封面
    private ImageView coverImageView;

    //报名人数显示
    private View seatContainer;
    private TextView seatTextView;
    /**
     * setDivider shows the short divider for current items and the long one for previous ones.
     */
    private View shortDivider, longDivider;

    /**
     * Toggled by setPreviousCoursesVisible; headView is toggled by setHeadVisible.
     */
    private View previousCoursesView;
    private View headView;

    //直播状态
    public static final int STATUS_UNKNOWN = 0X00;//0未知
    /**
     * Codes compared with LiveCourse.live_status; any other value gets the unknown label and the
     * enroll color.
     */
    public static final int STATUS_ENROLL = 0X01;//1报名中
    public static final int STATUS_BROADCASTING = 0X02;//2直播中
    public static final int STATUS_FINISHED = 0X03;//3直播结束
    public static final int STATUS_PLAYBACK = 0X04;//4直播录像

    /**
     * Null until setData receives a non-null course; bindLiveCourse and onClick do nothing while
     * it is null.
     */
    private LiveCourse liveCourse;

    public StudyPlanLiveItemView(Context context) {
        super(context);
        initView();
    }

    public StudyPlanLiveItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StudyPlanLiveItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 初始化视图显示
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this view as root attaches the layout's children directly under it, so
        // the lookups below find them.
        View view = inflater.inflate(R.layout.view_study_plan_live_itemview, this);
        coverImageView = (ImageView) view.findViewById(R.id.livecourse_cover_imageview);
        nameView = (TextView) view.findViewById(R.id.livecourse_name);
        descriptionView = (TextView) view.findViewById(R.id.livecourse_description);
        statusTextView = (TextView) view.findViewById(R.id.livecourse_status_text);
        subStatusTextView = (TextView) view.findViewById(R.id.livecourse_sub_status_text);
        seatTextView = (TextView) view.findViewById(R.id.livecourse_seat_text);
        seatContainer = view.findViewById(R.id.livecourse_seat_container);
        statusTextView.setOnClickListener(this);
        shortDivider = view.findViewById(R.id.itemview_short_divider);
        longDivider = view.findViewById(R.id.itemview_long_divider);
        previousCoursesView = view.findViewById(R.id.study_plan_live_previous_courses);
        headView = view.findViewById(R.id.view_study_live_head);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With XML inflation no course is set yet, so this returns at once.
        bindLiveCourse();
    }

    /**
     * 设置往期课程是否显示
     *
     * @param visible
     */
    public void setPreviousCoursesVisible(boolean visible) {
        previousCoursesView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setHeadVisible(boolean visible) {
        headView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置数据
     *
     * @param course
     */
    public void setData(LiveCourse course) {
        // A null course is ignored and the previous content stays.
        if (null != course) {
            liveCourse = course;
            if (null != liveCourse.live_cover) {
                // No image load starts when the course has no cover object.
                ImageLoaderHelper.getInstance().displayImage(coverImageView, null == liveCourse.live_cover.url ? null : liveCourse.live_cover.url, 0);
            }
            bindLiveCourse();

        }
    }

    public void setDivider(boolean isPrevious) {
        shortDivider.setVisibility(isPrevious ? GONE : VISIBLE);
        longDivider.setVisibility(isPrevious ? VISIBLE : GONE);
    }

    private void bindLiveCourse() {
        if (null != liveCourse) {
            // An empty name leaves the previous text in place.
            if (!TextUtils.isEmpty(liveCourse.live_name)) {
                nameView.setText(org.apache.http.util.TextUtils.isEmpty(liveCourse.live_name) ? "" : liveCourse.live_name);
            }
            String date = liveCourse.live_date;
            String start = liveCourse.live_start;
            String end = liveCourse.live_end;
            String format = getContext().getResources().getString(R.string.live_courses_description_format);
            // The format string receives date, start and end in that order.
            descriptionView.setText(String.format(format, date, start, end));

            updateStatus();
        }

    }

    /**
     * 根据直播状态获取显示文字
     *
     * @param status
     * @return
     */
    private String statusLabel(int status) {
        String statusText = null;
        switch (status) {
            case STATUS_ENROLL:
                statusText = "报名中";
                break;
            case STATUS_BROADCASTING:
                statusText = "直播中";
                break;
            case STATUS_FINISHED:
                statusText = "已结束";
                break;
            case STATUS_PLAYBACK:
                statusText = "直播录像";
                break;
            default:
                statusText = "未知";
                break;
        }

        return statusText;
    }

    /**
     * 根据直播状态获取文字颜色
     *
     * @param status
     */
    private int statusColor(int status) {
        // Starts with the enroll color, so an unknown status uses it as well.
        int id = R.color.live_course_status_enroll_text_color;
        switch (status) {
            case STATUS_ENROLL:
                id = R.color.live_course_status_enroll_text_color;
                break;
            case STATUS_BROADCASTING:
                id = R.color.live_course_status_broadcasting_text_color;
                break;
            case STATUS_FINISHED:
                id = R.color.live_course_status_finished_text_color;
                break;
            case STATUS_PLAYBACK:
                id = R.color.live_course_status_playback_text_color;
                break;
            default:
                break;
        }
        return getContext().getResources().getColor(id);
    }

    private void updateStatus() {
        statusTextView.setText(statusLabel(liveCourse.live_status));
        statusTextView.setTextColor(statusColor(liveCourse.live_status));

        // Both hints are hidden first so a reused item does not keep the previous course's hints;
        // the switch then shows only what applies.
        seatContainer.setVisibility(GONE);// 非报名状态，剩余座位隐藏
        subStatusTextView.setVisibility(GONE);// 默认隐藏状态下方文字
        switch (liveCourse.live_status) {
            case STATUS_ENROLL:
                // 是否已经购买
                if (liveCourse.has_bought) {
                    subStatusTextView.setVisibility(VISIBLE);
                    subStatusTextView.setText(R.string.live_detail_has_enroll);
                } else {
                    // 是否还有剩余名额
                    if (liveCourse.left_head > 0) {
                        seatContainer.setVisibility(VISIBLE);
                        // Enrolled is total minus remaining seats, kept within 0 to total_head: 50
                        // seats with 12 left shows 38/50, and 15 left of 10 shows 0/10.
                        int enrollCount = liveCourse.total_head - liveCourse.left_head;
                        if (enrollCount < 0) {
                            enrollCount = 0;
                        }
                        if (enrollCount > liveCourse.total_head) {
                            enrollCount = liveCourse.total_head;
                        }
                        String seatText = "已报名: " + enrollCount + "/" + liveCourse.total_head;
                        seatTextView.setText(seatText);
                    } else {
                        // No seats left: the full message replaces the seat count.
                        subStatusTextView.setVisibility(VISIBLE);
                        subStatusTextView.setText(R.string.live_detail_enroll_full);
                    }
                }
                break;

            // During a broadcast only bought courses get the enrolled hint; finished and playback
            // states show the label alone.
            case STATUS_BROADCASTING:
                if (liveCourse.has_bought) {
                    subStatusTextView.setVisibility(VISIBLE);
                    subStatusTextView.setText(R.string.live_detail_has_enroll);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only a click on the status label while the course is in playback status calls
        // onPlaybackClick; every other case is ignored.
        switch (v.getId()) {
            case R.id.livecourse_status_text:
                if (null != liveCourse) {
                    switch (liveCourse.live_status) {
                        case STATUS_PLAYBACK:
                            onPlaybackClick();
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void onPlaybackClick() {
    }
}
