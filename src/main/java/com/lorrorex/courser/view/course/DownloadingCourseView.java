/*
 * Row view for a download in progress. It fills the top stub with cover text and a status button
 * image, and the bottom stub with speed, tip and progress bar. bindDownloadInfo turns the
 * DownloadInfo status into the button drawable, the tip colour and icon, and a KB or MB speed
 * label. It wires the same click handling as the finished-download row: selection taps post a
 * CancelDownloadEvent with the row's checked state, and other row taps open the course or restart
 * the download by status.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.bean.CancelDownloadEvent;
import com.lorrorex.courser.bean.DownloadInfo;
import com.lorrorex.courser.fragment.download.DownloadingFragment;
import com.lorrorex.courser.util.ConvertUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import org.apache.http.util.TextUtils;

public class DownloadingCourseView extends CourseView implements View.OnClickListener {

    private ProgressBar progressBar;
    private TextView coverTextView;
    private TextView speedView;
    private TextView tipView;
    private ImageView statusImageView;

    private boolean isShowSelect = false;

    private boolean checked = false;

    private DownloadInfo downloadInfo;

    /**
     * Speeds up to and including this value (1,048,576) are labelled in KB; larger ones are
     * labelled in MB.
     */
    private int bytesPerMb = 1024 * 1024;

    public DownloadingCourseView(Context context) {
        super(context);
    }

    public DownloadingCourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadingCourseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupStubs(ViewStub top, ViewStub bottom, ViewStub back) {
        // bindDownloadInfo uses views from both stubs without null checks, so the layout needs
        // both the top and bottom stubs.
        if (top != null) {
            top.setLayoutResource(R.layout.view_course_courseview_downloading_cover_stub);
            View stub = top.inflate();
            coverTextView = (TextView) stub.findViewById(R.id.view_course_courseview_downloading_cover);
            statusImageView = (ImageView) stub.findViewById(R.id.view_course_status_conver);
        }
        if (bottom != null) {
            bottom.setLayoutResource(R.layout.view_course_courseview_downloading_status_stub);
            View stub = bottom.inflate();
            speedView = (TextView) stub.findViewById(R.id.view_course_courseview_downloading_speed);
            tipView = (TextView) stub.findViewById(R.id.view_course_courseview_downloading_tip);
            progressBar = (ProgressBar) stub.findViewById(R.id.view_course_courseview_downloading_progress);
        }
    }

    /**
     * Call setIsShowSelect and setChecked before this, since their values are copied onto the
     * delete row here.
     */
    public void bindDownloadInfo(DownloadInfo downloadInfo, boolean showDivider, boolean showTopMargin) {
        this.downloadInfo = downloadInfo;
        topMarginView.setVisibility(showTopMargin ? VISIBLE : GONE);
        titleView.setText(this.downloadInfo.getTitle());
        deleteLayout.setVisibility(isShowSelect ? View.VISIBLE : View.GONE);
        deleteCheckBox.setChecked(checked);
        deleteLayout.setOnClickListener(this);
        deleteCheckBox.setOnClickListener(this);
        courseLayout.setOnClickListener(this);
        teacherNameView.setText(this.downloadInfo.getAuthorName());
        progressBar.setProgress(downloadInfo.getProgress());
        tipView.setText(downloadInfo.getProgressText());
        // A provisional icon; the status check further down sets the final icon and colour.
        tipView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download_list_download_icon, 0, 0, 0);
        // Drawable for the status button, chosen by status. Statuses not listed fall back to the
        // download selector.
        int Resid = R.drawable.btn_mycache_download_selector;
        switch (this.downloadInfo.getStatus()) {
            case 4:
                Resid = R.drawable.btn_mycache_pause_selector;
                // For status 4 the speed label is hidden here, and hidden again below even when a
                // speed is reported.
                speedView.setVisibility(View.GONE);
                break;
            case 8:
                Resid = R.drawable.btn_mycache_download_selector;
                break;
            case 16:
                Resid = R.drawable.btn_mycache_reload_selector;
                break;
            case 32:
                Resid = R.drawable.download_loading_btn_selector;
                break;
            default:
                Resid = R.drawable.btn_mycache_download_selector;
                break;
        }
        // The cover text from the top stub is always hidden, so only the status image shows over
        // the cover.
        coverTextView.setVisibility(GONE);
        statusImageView.setImageResource(Resid);
        String speedText = "";
        // A zero speed hides the label. Otherwise, 524,288 goes through formatKb with a KB /S
        // suffix, and 2,097,152 goes through formatMb with MB /S.
        if (this.downloadInfo.getSpeed() == 0) {
            speedView.setVisibility(GONE);
        } else {
            if (this.downloadInfo.getSpeed() <= bytesPerMb) {
                speedText = ConvertUtils.formatKb(this.downloadInfo.getSpeed()).concat(" KB /S ");
            } else {
                speedText = ConvertUtils.formatMb(this.downloadInfo.getSpeed()).concat(" MB /S ");
            }
            speedView.setText(speedText);
            speedView.setVisibility(this.downloadInfo.getStatus() == 4 ? GONE : VISIBLE);
        }
        // Status 16 replaces the progress text with a fixed failure message in #ff3b30 and a fail
        // icon. Every other status gets #999999 text and the download icon.
        if (this.downloadInfo.getStatus() == 16) {
            tipView.setText("下载失败");
            tipView.setTextColor(Color.parseColor("#ff3b30"));
            tipView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download_list_fail_icon, 0, 0, 0);
        } else {
            tipView.setTextColor(Color.parseColor("#999999"));
            tipView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download_list_download_icon, 0, 0, 0);
        }

        // An empty URL leaves the cover image as it was.
        if (!TextUtils.isEmpty(downloadInfo.getImageUrl())) {
            ImageLoaderHelper.getInstance().displayImage(coverImage, downloadInfo.getImageUrl(), 0);
        }
        // Exactly one of the center and long dividers ends up visible.
        centerDivider.setVisibility(showDivider ? VISIBLE : GONE);
        longDivider.setVisibility(!showDivider ? VISIBLE : GONE);
    }

    /**
     * Independent of bindDownloadInfo. It hides the center divider, shows either the long or the
     * left-margin divider, and shows the top divider only when asked.
     */
    public void setDividers(boolean showDivider, boolean showTopDivider) {
        centerDivider.setVisibility(GONE);
        longDivider.setVisibility(showDivider ? VISIBLE : GONE);
        leftMarginDivider.setVisibility(showDivider ? GONE : VISIBLE);
        topDivider.setVisibility(showTopDivider ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.download_course_del_ll:
                // A tap on the row around the box toggles it by hand. The CheckBox case below only
                // posts, because that click already toggled the box.
                deleteCheckBox.setChecked(!deleteCheckBox.isChecked());
                postCancelEvent();
                break;
            case R.id.course_courseview_ll:
                if (isShowSelect) {
                    deleteCheckBox.setChecked(!deleteCheckBox.isChecked());
                    postCancelEvent();
                } else {
                    if (downloadInfo != null) {
                        // Status 8 opens the course. Other statuses need a network connection to
                        // restart the download service; otherwise a toast is shown and the tap is
                        // dropped.
                        if (downloadInfo.getStatus() == 8) {
                            ActivityNavigator.openCourseFromDownload(getContext(), downloadInfo);
                        } else {
                            //判断网络状态
                            if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                                ToastUtil.getInstance().showToast(getContext(), R.string.no_internet_available);
                                return;
                            }
                            ActivityNavigator.startDownloadService(getContext(), downloadInfo, 1001);
                        }
                    }
                }
                break;
            case R.id.download_course_del_check:
                postCancelEvent();
                break;
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Needs bindDownloadInfo to have run, since it reads the video id from downloadInfo. The event
     * carries that id and whether the box is now checked.
     */
    private void postCancelEvent() {
        if (deleteCheckBox.isChecked()) {
            EventBus.getDefault().post(CancelDownloadEvent.build(DownloadingFragment.class.getSimpleName(), downloadInfo.getVideoId(), true));
        } else {
            EventBus.getDefault().post(CancelDownloadEvent.build(DownloadingFragment.class.getSimpleName(), downloadInfo.getVideoId(), false));
        }
    }


    public void setIsShowSelect(boolean isShowSelect) {
        this.isShowSelect = isShowSelect;
    }
}
