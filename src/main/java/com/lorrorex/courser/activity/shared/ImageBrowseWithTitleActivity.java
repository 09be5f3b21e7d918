/*
 * Viewer for the image URL held in GlobalData, with a header that shows the teacher name from
 * GlobalData and a back control. It closes at once when the URL is empty. Otherwise it loads the
 * image through ImageLoaderHelper while a listener switches between the progress and error views.
 * It keeps no bitmap and offers no saving. Tapping the image or releasing Back closes it with the
 * zoom_in animation, and onDestroy sets the quit-chatroom flag to true.
 */
package com.lorrorex.courser.activity.shared;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.xshchkt.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.polites.android.GestureImageView;

import org.apache.http.util.TextUtils;

/**
 * Activity查看图片，带标题
 */
public class ImageBrowseWithTitleActivity extends BaseActivity {

    private GestureImageView imageView;
    private View backContainer;
    private TextView titleView;

    private View loadingView;
    private View loadingErrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse_with_title);

        final String imageUrl = GlobalData.getInstance().getImageUrl();
        String title = GlobalData.getInstance().getTeacherName();

        if (TextUtils.isEmpty(imageUrl)) {
            finish();
            overridePendingTransition(0, R.anim.zoom_in);
        } else {

            imageView = (GestureImageView) findViewById(R.id.image_browse_big_image);
            backContainer = findViewById(R.id.teacher_main_header_back_container);
            titleView = (TextView) findViewById(R.id.teacher_main_headbar_title);
            // An empty name leaves the title the layout already shows.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            // The back control finishes without the zoom_in override, unlike the image tap and the
            // Back key.
            backContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageBrowseWithTitleActivity.this.finish();
                }
            });

            loadingView = findViewById(R.id.loading_progressbar);
            loadingErrorView = findViewById(R.id.loading_error_container);
            ImageLoaderHelper.getInstance().displayImage(imageView,
                    imageUrl,
                    0,
                    0,
                    true,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            loadingView.setVisibility(View.VISIBLE);
                            loadingErrorView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            loadingView.setVisibility(View.GONE);
                            loadingErrorView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // The bitmap is only displayed and not stored in a field.
                            imageView.setImageBitmap(bitmap);
                            loadingView.setVisibility(View.GONE);
                        }

                        // A cancelled load shows the error view just as a failed one does.
                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            loadingView.setVisibility(View.GONE);
                            loadingErrorView.setVisibility(View.VISIBLE);
                        }
                    });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(0, R.anim.zoom_in);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // onDestroy runs however the screen closed, so the flag is restored on every exit path.
        GlobalData.getInstance().setCanQuitChatroom(true);

        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumed on key release, so the default back handling does not also run.
            finish();
            overridePendingTransition(0, R.anim.zoom_in);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
}
