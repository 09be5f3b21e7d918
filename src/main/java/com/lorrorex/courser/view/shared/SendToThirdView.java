/*
 * Builds a share panel that lists share targets in a grid and hands a file to another app through
 * a send intent. The host calls setShareData to store the text and file path and to fill the grid,
 * and setParentDialog so that taps can close the enclosing dialog. Taps on the cancel views or the
 * container close that dialog, and taps on enabled cells route by grid position: position 0 runs
 * sendToQq and position 1 runs sendByMailApp, each of which builds a file Uri from filePath. The
 * inner adapter and onItemClick both index the same sharedPlatInfos list, so its order fixes which
 * action each cell runs.
 */
package com.lorrorex.courser.view.shared;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.bean.SharedPlatInfo;
import com.lorrorex.xshchkt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 分享到第三方自定义view
 */
public class SendToThirdView extends RelativeLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private final static String TAG = SendToThirdView.class.getSimpleName();

    private GridView gridView;  // 分享的内容viwe

    /**
     * Stays null until setShareData fills it; both the adapter and onItemClick index it by grid
     * position.
     */
    private List<SharedPlatInfo> sharedPlatInfos; // 分享平台信息的列表

    String shareText = ""; // 分享的开课文字
    /**
     * Empty until setShareData replaces it; every send path builds its stream Uri from this path.
     */
    String filePath = "";

    /**
     * Closed by onClick and onItemClick only while it is showing; while it is null those taps
     * close nothing.
     */
    private Dialog parentDialog;   // 父窗口

    /**
     * Every constructor calls initViews, so the grid and container exist before setShareData or
     * any click handler needs them.
     */
    public SendToThirdView(Context context) {
        super(context);
        initViews();
    }

    public SendToThirdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SendToThirdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 通过包名打开邮箱
     */
    private void sendByMailApp(String packageName) {
        // The octet-stream type is used only to ask the package manager which activities accept a
        // generic file send.
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("application/octet-stream");

        List<ResolveInfo> resInfo = getContext().getPackageManager().queryIntentActivities(it, 0);
        // If no activity accepts the intent at all, the method ends here with neither a toast nor
        // a chooser.
        if (!resInfo.isEmpty()) {
            boolean isFind = false;
            for (ResolveInfo resolveInfo : resInfo) {
                String pkgName = resolveInfo.activityInfo.packageName;
                String activiName = resolveInfo.activityInfo.name;
                // Both names are lowercased before the substring test, so a caller passing "mail"
                // matches any package or activity whose name contains it in any case; the break
                // keeps the first match.
                pkgName = pkgName.toLowerCase();
                activiName = activiName.toLowerCase();
                if (pkgName.contains(packageName) || activiName.contains(packageName)) {
                    isFind = true;
                    // Each address extra is an array holding one empty string, and subject and
                    // body are empty, so the user fills them in the receiving app.
                    String[] mailTo = {""};
                    String[] ccTo = {""};
                    String[] bcTo = {""};
                    it.putExtra(Intent.EXTRA_EMAIL, mailTo);
                    it.putExtra(Intent.EXTRA_CC, ccTo);
                    it.putExtra(Intent.EXTRA_BCC, bcTo);
                    it.putExtra(Intent.EXTRA_TEXT, "");
                    it.putExtra(Intent.EXTRA_SUBJECT, "");
                    it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                    // Restricting the intent to the matched package limits the chooser to that
                    // app's activities.
                    it.setPackage(resolveInfo.activityInfo.packageName);
                    break;
                }
            }

            // Without a match the toast is shown and no chooser opens.
            if (!isFind) {
                Toast.makeText(getContext(), "未找到邮箱应用", Toast.LENGTH_SHORT).show();
                return;
            }

            getContext().startActivity(Intent.createChooser(it, "请选择邮箱"));
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_custom_send_to_third_view, this);
        gridView = (GridView) findViewById(R.id.view_custom_shared_gridview);
        gridView.setOnItemClickListener(this);

        RelativeLayout sharedContainer = (RelativeLayout) findViewById(
                R.id.view_custom_shared_container);
        // The shorter screen side becomes the container width, e.g. a 1920x1080 display gives 1080
        // in either orientation.
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = manager.getDefaultDisplay().getWidth();
        int height = manager.getDefaultDisplay().getHeight();
        sharedContainer.getLayoutParams().width = width > height ? height : width;
        // A tap on the container goes to onClick, which closes the parent dialog.
        sharedContainer.setOnClickListener(this);

        RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.view_custom_shared_frame);
        // A width greater than the height is treated as landscape and gets the drawable
        // background; otherwise a solid color is used.
        if (width > height) {
            frameLayout.setBackgroundResource(R.drawable.custom_dialog_title_background);
        } else {
            frameLayout.setBackgroundColor(0xFFFBFEFF);
        }

        findViewById(R.id.view_custom_shared_cancle_text).setOnClickListener(this);
        findViewById(R.id.view_custom_shared_cancle_btn).setOnClickListener(this);

    }

    // send to QQ
    private void sendToQq() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The intent names an explicit component, so the chooser is built around that single
            // target.
            ComponentName comp = new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity");
            shareIntent.setComponent(comp);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
            shareIntent.setType("*/*");
            getContext().startActivity(Intent.createChooser(shareIntent, "发送"));
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(getContext(), "未安装QQ", Toast.LENGTH_SHORT).show();
        }
    }

    // send to mail
    public void sendMultipleFiles() {
        try {
            File file = new File(filePath);
            // The single file is still sent as a one-element Uri list, because the multiple-send
            // action reads EXTRA_STREAM as a list.
            Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
            String[] mailTo = {""};
            String[] ccTo = {""};
            String[] bcTo = {""};
            it.putExtra(Intent.EXTRA_EMAIL, mailTo);
            it.putExtra(Intent.EXTRA_CC, ccTo);
            it.putExtra(Intent.EXTRA_BCC, bcTo);
            it.putExtra(Intent.EXTRA_TEXT, "");
            it.putExtra(Intent.EXTRA_SUBJECT, "");
            ArrayList<Uri> uriList = new ArrayList<Uri>();
            Uri u = Uri.fromFile(file);
            uriList.add(u);
            it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

            it.setType("application/octet-stream");
            getContext().startActivity(Intent.createChooser(it, "请选择邮箱"));
        } catch (ActivityNotFoundException ne) {
            Toast.makeText(getContext(), "未找到邮箱应用", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 设置要分享的文字标题及文件路径
     *
     * @param shareText 要分享的文字标题
     * @param filePath 要发送的文件路径
     */
    public void setShareData(String shareText, String filePath) {
        this.shareText = shareText;
        this.filePath = filePath;
        // A fresh list and adapter are built on each call, so calling this twice replaces the
        // entries instead of appending to them.
        sharedPlatInfos = new ArrayList<SharedPlatInfo>();
        SharedPlatInfo infoQQ = new SharedPlatInfo();
        infoQQ.sharedImage = R.drawable.share_btn_qq_normal;
        infoQQ.disenableImage = R.drawable.share_btn_qq_pressed;
        infoQQ.enable = true;
        infoQQ.sharedTitle = "QQ好友";
        // Adding this entry first puts it at position 0, which onItemClick maps to sendToQq.
        sharedPlatInfos.add(infoQQ);

        SharedPlatInfo info = new SharedPlatInfo();
        info.sharedImage = R.drawable.share_btn_mailbox_normal;
        info.disenableImage = R.drawable.share_btn_mailbox_pressed;
        // Both entries are enabled, so each cell shows its normal image at full opacity and
        // responds to taps.
        info.enable = true;
        info.sharedTitle = "发送到邮箱";
        // This entry lands at position 1, which onItemClick maps to sendByMailApp.
        sharedPlatInfos.add(info);

        SharedItemAdapter adapter = new SharedItemAdapter();
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        // All three ids share a single dismissal path; clicks on any other id are ignored.
        switch (v.getId()) {
            case R.id.view_custom_shared_cancle_btn:
            case R.id.view_custom_shared_cancle_text:
            case R.id.view_custom_shared_container:
                if (parentDialog != null && parentDialog.isShowing()) {
                    parentDialog.dismiss();
                }
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SharedPlatInfo sharedPlatInfo = sharedPlatInfos.get(position);
        // A tap on a disabled entry starts nothing and leaves the dialog open.
        if (sharedPlatInfo.enable) {
            switch (position) {
                case 0: {
                    CourserApplication.getAppDelegate().onEvent("FileQQTransfer");
                    sendToQq();
                }
                break;
                case 1:
                    CourserApplication.getAppDelegate().onEvent("FileMailTransfer");
                    sendByMailApp("mail");
                    break;
            }

            // The dialog closes right after the chooser or toast has been triggered, whichever
            // path ran.
            if (parentDialog != null && parentDialog.isShowing()) {
                parentDialog.dismiss();
            }
        }
    }

    public void setParentDialog(Dialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    private class SharedItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sharedPlatInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than the SharedPlatInfo; callers that need the
            // entry read sharedPlatInfos directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SharedPlatInfo info = sharedPlatInfos.get(position);
            SharedItemView view = null;
            // A recycled view is cast back to SharedItemView, since this adapter creates only that
            // type of cell.
            if (convertView == null) {
                view = new SharedItemView(getContext());
            } else {
                view = (SharedItemView) convertView;
            }

            view.setData(info);
            return view;
        }
    }
}
