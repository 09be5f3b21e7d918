/*
 * Row view for a finished download that binds a DownloadInfo directly instead of a Course, using
 * only the bottom stub for a size label. The list owner sets isShowSelect and checked, then calls
 * bindDownloadInfo, which copies them onto the delete row and makes this view the click listener
 * for the delete row, its check box and the whole course row. In select mode, clicks toggle
 * selection and post a CancelDownloadEvent on the EventBus. Otherwise a row tap opens the course
 * or restarts the download, depending on status.
 */
package com.lorrorex.courser.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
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

public class DownloadedCourseView extends CourseView implements View.OnClickListener {

    private TextView sizeView;

    /**
     * Select mode flag, read in bindDownloadInfo to show the delete row and in onClick to decide
     * whether a row tap toggles selection.
     */
    protected boolean isShowSelect = false;

    /**
     * Initial check state, copied to the check box only in bindDownloadInfo, so setChecked must
     * come before binding to have an effect.
     */
    private boolean checked = false;

    private DownloadInfo downloadInfo;

    public DownloadedCourseView(Context context) {
        super(context);
    }

    public DownloadedCourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadedCourseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupStubs(ViewStub top, ViewStub bottom, ViewStub back) {
        // Only the bottom stub is inflated; top and back stay as stubs. bindDownloadInfo writes to
        // sizeView unconditionally, so the layout must contain the bottom stub.
        if (bottom != null) {
            bottom.setLayoutResource(R.layout.view_course_courseview_downloaded_status_stub);
            View stub = bottom.inflate();
            sizeView = (TextView) stub.findViewById(R.id.view_course_courseview_downloaded_size);
        }
    }

    public void bindDownloadInfo(DownloadInfo downloadInfo, boolean showDivider, boolean showTopMargin) {
        topMarginView.setVisibility(showTopMargin ? VISIBLE : GONE);
        this.downloadInfo = downloadInfo;
        // The size is formatted in megabytes with an M suffix.
        sizeView.setText(ConvertUtils.formatMb(this.downloadInfo.getFileSize()).concat("M"));
        titleView.setText(this.downloadInfo.getTitle());
        deleteLayout.setVisibility(isShowSelect ? View.VISIBLE : View.GONE);
        teacherNameView.setText(this.downloadInfo.getAuthorName());
        // With an empty URL the cover is not reloaded and keeps whatever image it showed before.
        if (!TextUtils.isEmpty(downloadInfo.getImageUrl())) {
            ImageLoaderHelper.getInstance().displayImage(coverImage, downloadInfo.getImageUrl(), 0);
        }
        centerDivider.setVisibility(showDivider ? VISIBLE : GONE);
        longDivider.setVisibility(!showDivider ? VISIBLE : GONE);
        int Resid = downloadInfo.getStatusImageResId();
        sizeView.setCompoundDrawablesWithIntrinsicBounds(Resid, 0, 0, 0);
        deleteCheckBox.setChecked(checked);
        deleteLayout.setOnClickListener(this);
        deleteCheckBox.setOnClickListener(this);
        courseLayout.setOnClickListener(this);
    }

    public void setDividers(boolean showDivider, boolean showTopDivider) {
        // The center divider is always hidden here. showDivider true shows the long divider and
        // hides the left-margin one; false does the opposite.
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
                // A tap on the surrounding row flips the box by hand before posting. A tap on the
                // CheckBox has already toggled it, so that case only posts.
                deleteCheckBox.setChecked(!deleteCheckBox.isChecked());
                postCancelEvent();
                break;
            case R.id.download_course_del_check:
                postCancelEvent();
                break;
            case R.id.course_courseview_ll:
                if (isShowSelect) {
                    deleteCheckBox.setChecked(!deleteCheckBox.isChecked());
                    postCancelEvent();
                } else {
                    if (downloadInfo != null) {
                        // Status 8 opens the downloaded course. Any other status restarts the
                        // download, but only when the network is available; otherwise a toast is
                        // shown and nothing starts.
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
        }
    }


    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDivider(boolean showDivider) {
        setDividers(showDivider, false);
    }

    /**
     * Posts the video id and the box's current checked state, tagged with DownloadingFragment's
     * simple name. It reads downloadInfo without a null check, so it relies on bindDownloadInfo
     * having run.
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
