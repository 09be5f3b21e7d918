/*
 * List row for one live course. setData stores a LiveCourse, loads its cover, and fills the name,
 * time description and status views. The status code picks both a label and a colour. For
 * enrolling or live courses, a second line can show that the user has enrolled, how many seats are
 * taken, or that the course is full. All child views are looked up once in initViews during
 * construction, so every later method can use them; setDivider picks the divider style for the
 * last row.
 */
package com.lorrorex.courser.view.videolive;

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

/**
 * 课程列表项控件
 */
public class LiveCourseListItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Values of LiveCourse.live_status; any other value is shown with the unknown label.
     */
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_ENROLLING = 1;
    public static final int STATUS_LIVE = 2;
    public static final int STATUS_FINISHED = 3;
    public static final int STATUS_PLAYBACK = 4;
    /**
     * 缓存课程数据
     */
    private LiveCourse course;

    private TextView nameText;
    private TextView descriptionText;
    private TextView statusText;
    //在statusText下显示的附加状态（已报名、名额已满）
    private TextView subStatusText;
    private TextView seatText;
    private View seatContainer;
    private ImageView coverImage;

    private View shortDivider;
    private View longDivider;

    public LiveCourseListItemView(Context context) {
        super(context);
        initViews();
    }

    public LiveCourseListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveCourseListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Maps a status code to its label. Unmatched codes, including STATUS_UNKNOWN, keep the default
     * label.
     */
    private String getStatusText(int statusCode){
        String statusString = "未知";
        switch (statusCode){

            //报名中
            case STATUS_ENROLLING:
                statusString = "报名中";
                break;

            //直播中
            case STATUS_LIVE:
                statusString = "直播中";
                break;

            //已结束
            case STATUS_FINISHED:
                statusString = "已结束";
                break;

            //直播回放
            case STATUS_PLAYBACK:
                statusString = "直播录像";
                break;

            default:
                break;
        }
        return statusString;
    }
    /**
     * 刷新View
     */
    private void refreshViews() {

        // The name is written only when it is non-empty, so a row given a course without a name
        // keeps the name shown before.
        if (course != null) {
            if (!TextUtils.isEmpty(course.live_name)) {
                nameText.setText(org.apache.http.util.TextUtils.isEmpty(course.live_name) ? "" : course.live_name);
            }

            // The format string receives the date, start and end, in that order.
            descriptionText.setText(String.format(getContext().getResources().getString(R.string.live_courses_description_format),
                    course.live_date, course.live_start, course.live_end));

            updateStatusViews();
        }
    }

    private int getStatusColor(int statusCode){

        // Enrolling and all unmatched codes share the enroll colour. The resource id is resolved
        // to a colour value on return.
        int statusColor = R.color.live_course_status_enroll_text_color;
        switch (statusCode){

            //报名中
            case STATUS_ENROLLING:
                break;

            //直播中
            case STATUS_LIVE:
                statusColor = R.color.live_course_status_broadcasting_text_color;
                break;

            //已结束
            case STATUS_FINISHED:
                statusColor = R.color.live_course_status_finished_text_color;
                break;

            //直播回放
            case STATUS_PLAYBACK:
                statusColor = R.color.live_course_status_playback_text_color;
                break;

            default:
                break;
        }
        return getContext().getResources().getColor(statusColor);
    }

    private void initViews() {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_livecourse_list_itemview, this);
        coverImage = (ImageView) view.findViewById(R.id.livecourse_cover_imageview);
        nameText = (TextView) view.findViewById(R.id.livecourse_name);
        descriptionText = (TextView) view.findViewById(R.id.livecourse_description);
        statusText = (TextView) view.findViewById(R.id.livecourse_status_text);
        subStatusText = (TextView) view.findViewById(R.id.livecourse_sub_status_text);
        seatText = (TextView) view.findViewById(R.id.livecourse_seat_text);
        seatContainer = view.findViewById(R.id.livecourse_seat_container);
        // Only the status label is clickable; its clicks arrive at this view's onClick.
        statusText.setOnClickListener(this);

        shortDivider = view.findViewById(R.id.itemview_short_divider);
        longDivider = view.findViewById(R.id.itemview_long_divider);
    }

    /**
     * Assumes course is non-null; its only caller, refreshViews, checks that.
     */
    private void updateStatusViews(){

        statusText.setText(getStatusText(course.live_status));
        statusText.setTextColor(getStatusColor(course.live_status));

        // Both optional views are hidden first, so a reused row never keeps the previous course's
        // extras. Each branch below shows at most one of them.
        seatContainer.setVisibility(GONE);
        subStatusText.setVisibility(GONE);

        switch (course.live_status){

            //报名中
            case STATUS_ENROLLING:

                if (course.has_bought){
                    subStatusText.setVisibility(VISIBLE);
                    subStatusText.setText(R.string.live_detail_has_enroll);
                }else{

                    if (course.left_head > 0){
                        seatContainer.setVisibility(VISIBLE);
                        // Taken seats are total_head minus left_head, clamped to 0..total_head.
                        // For example, a total of 30 with 12 left shows 18/30, and a left count
                        // above the total shows 0.
                        int registerCount = course.total_head - course.left_head;
                        registerCount = (registerCount < 0) ? 0 : registerCount;
                        registerCount = registerCount > course.total_head ? course.total_head : registerCount;
                        seatText.setText("已报名: "+registerCount+"/"+course.total_head);
                    }else{//没有名额了

                        subStatusText.setVisibility(VISIBLE);
                        subStatusText.setText(R.string.live_detail_enroll_full);
                    }

                }
                break;

            //直播中
            case STATUS_LIVE:

                // A live course shows only the enrolled line; seat counts are not shown in this
                // state.
                if (course.has_bought){
                    subStatusText.setVisibility(VISIBLE);
                    subStatusText.setText(R.string.live_detail_has_enroll);
                }
                break;

            //已结束
            case STATUS_FINISHED:
                break;

            //直播回放
            case STATUS_PLAYBACK:
                break;

            default:
                break;
        }
    }


    private void enterPlayback() {
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id; only the status label is registered with this listener.
        switch (v.getId()) {

            //直播状态按钮
            case R.id.livecourse_status_text:

                //回放
                if (course != null && course.live_status == STATUS_PLAYBACK) {
                    enterPlayback();
                }
                break;

            default:
                break;
        }
    }


    @Override
    protected void onFinishInflate() {
        // Runs when the view is inflated from XML. Course is normally still null at that point, so
        // the refresh changes nothing until setData supplies one.
        super.onFinishInflate();

        //初始化界面参数
        refreshViews();
    }

    /**
     * 更新数据
     *
     * @param course
     */
    public void setData(LiveCourse course) {
        // A null course is ignored, and the previous one stays displayed.
        if (course != null) {
            this.course = course;

            // The cover is requested only when the course has one; otherwise the image view keeps
            // its current picture.
            if (this.course.live_cover != null)
                ImageLoaderHelper.getInstance().displayImage(coverImage, this.course.live_cover.url == null ? null : this.course.live_cover.url, 0);

            refreshViews();
        }
    }

    /**
     * The last row shows the long divider and hides the short one; every other row does the
     * reverse.
     */
    public void setDivider(boolean isLast){

        shortDivider.setVisibility(isLast ? GONE : VISIBLE);
        longDivider.setVisibility(isLast ? VISIBLE : GONE);
    }
}
