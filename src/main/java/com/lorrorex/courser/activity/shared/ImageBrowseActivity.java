/*
 * Full-screen viewer for the image whose URL is held in GlobalData, with an optional save button.
 * onCreate reads the URL and closes at once if it is empty; otherwise it loads the image into a
 * gesture view through ImageLoaderHelper. A listener toggles the progress and error views during
 * the load and keeps the decoded bitmap. The save button appears only when the launching intent
 * passes SKIP_FROM_SAVABLE; a tap writes the kept bitmap as a JPEG under the image directory and
 * asks the media scanner to index it. Tapping the image or releasing Back closes the screen with
 * the zoom_in exit animation.
 */
package com.lorrorex.courser.activity.shared;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.util.HashUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.util.file.StoragePaths;
import com.lorrorex.xshchkt.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.polites.android.GestureImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.util.TextUtils;

public class ImageBrowseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key; when it holds SKIP_FROM_SAVABLE, the save button is shown.
     */
    public final static String EXTRA_SKIP_FROM = "SkipFrom";
    public final static int SKIP_FROM_SAVABLE = 1;

    private GestureImageView bigImageView;
    private View savePicButton;

    private String imageUrl;
    /**
     * Hash of imageUrl from HashUtils; it stays null if the hash algorithm is unavailable.
     */
    private String imageHash;

    /**
     * Set when a save finds its target file already present, so that onClick does not add a
     * failure toast.
     */
    private boolean fileExists;
    /**
     * Bitmap from the latest completed load; null until then, and save taps are ignored while it
     * is null or recycled.
     */
    private Bitmap loadedBitmap;

    private int skipFrom;

    private View loadingView;
    private View loadingErrorView;

    /**
     * Returns true only after the JPEG is written and flushed. It returns false when external
     * storage is not mounted, when writing fails, or when the chosen name is taken.
     */
    public boolean saveBitmap(Context context, Bitmap bitmap) {
        if (Environment
                .getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            // mkdir creates only the last directory level, so the image directory's parent must
            // already exist for the write to succeed.
            File rootFile = new File(StoragePaths.getImageDirPath());
            if (!rootFile.exists()) {
                rootFile.mkdir();
            }
            // Random 15-character name; with ".jpg" appended, the file name is 19 characters long.
            String uniqueId = StringUtils.randomAlphanumeric(15);
            String fileName = uniqueId + ".jpg";
            File destFile = new File(rootFile, fileName);
            if (!destFile.exists()) {
                String filePath = destFile.getPath();
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(destFile);
                    // Quality 90 on the 0 to 100 JPEG scale.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                    // Broadcasts a scan request for the file's URI so the media store lists the
                    // new picture.
                    context.sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + filePath)));
                    return true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            // Runs in finally, so the stream is closed after the successful return
                            // as well as on each failure path.
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // A name clash shows an attention toast here and sets fileExists, which keeps
                // onClick from also showing the failure toast.
                ToastUtil.getInstance().show(this, R.string.imagebrowse_file_already_exist, ToastUtil.ToastType.ATTENTION);
                fileExists = true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_browse_save_pic:
                // Taps made before the image finishes loading, or after the bitmap is recycled, do
                // nothing.
                if (loadedBitmap != null && !loadedBitmap.isRecycled()) {
                    boolean saveResult = saveBitmap(this, loadedBitmap);
                    if (saveResult) {
                        ToastUtil.getInstance().show(this, R.string.imagebrowse_save_success, ToastUtil.ToastType.DONE);
                    } else if (!saveResult && !fileExists) {
                        ToastUtil.getInstance().show(this, R.string.imagebrowse_save_fail, ToastUtil.ToastType.ERROR);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        // Defaults to 0 when the extra is absent; only SKIP_FROM_SAVABLE makes the button visible
        // here.
        skipFrom = getIntent().getIntExtra(EXTRA_SKIP_FROM, 0);
        imageUrl = GlobalData.getInstance().getImageUrl();

        // An empty URL closes the screen before any view is looked up or any load starts.
        if (TextUtils.isEmpty(imageUrl)) {
            finish();
            // No enter animation and zoom_in for the closing screen; each close path in this class
            // uses the same pair.
            overridePendingTransition(0, R.anim.zoom_in);
        } else {
            try {
                imageHash = HashUtils.computeHash(imageUrl);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            bigImageView = (GestureImageView) findViewById(R.id.image_browse_big_image);
            savePicButton = findViewById(R.id.image_browse_save_pic);
            if (skipFrom == SKIP_FROM_SAVABLE) {
                savePicButton.setVisibility(View.VISIBLE);
            }
            // The listener is attached even when the button stays hidden.
            savePicButton.setOnClickListener(this);
            loadingView = findViewById(R.id.loading_progressbar);
            loadingErrorView = findViewById(R.id.loading_error_container);
            // The listener callbacks switch between the progress view and the error view; a
            // cancelled load is shown the same way as a failed one.
            ImageLoaderHelper.getInstance().displayImage(bigImageView,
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
                            bigImageView.setImageBitmap(bitmap);
                            // Kept so that the save button has a bitmap to write.
                            loadedBitmap = bitmap;
                            loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            loadingView.setVisibility(View.GONE);
                            loadingErrorView.setVisibility(View.VISIBLE);
                        }
                    });
            // A tap anywhere on the image closes the viewer.
            bigImageView.setOnClickListener(new View.OnClickListener() {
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
        // Runs however the viewer closes, so the GlobalData flag is set back to true on every exit
        // path.
        GlobalData.getInstance().setCanQuitChatroom(true);
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Handled on key release and consumed by returning true, so the default back handling
            // does not run as well.
            finish();
            overridePendingTransition(0, R.anim.zoom_in);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

}
