/*
 * Base activity that gets a square, cropped image from the camera or the gallery and gives it to
 * subclasses. showSourceDialog offers the two sources, and each one returns to onActivityResult,
 * which starts the system crop action with imageFile as its output. When the crop succeeds,
 * processImageFile decodes that file, calls onImageBitmap, writes the bitmap back to the file and
 * calls onImageFile. imageFile is the shared state of every step: it is created in onCreate, its
 * path is kept across recreation, and onDestroy deletes it. A fourth path, REQUEST_PICK_BITMAP,
 * loads a bitmap from a returned URI, writes it into imageFile with saveBitmap and crops that file
 * in place.
 */
package com.lorrorex.courser.activity.photocrop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.util.ImageUtils;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.util.file.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片剪切基类activity。
 */
public class CropImageBaseActivity extends BaseActivity {

    /**
     * Distinct request codes let onActivityResult route each returning activity to its step.
     */
    public static final int REQUEST_CAMERA = 100;
    public static final int REQUEST_PICK = 101;
    protected static final int REQUEST_CROP = 102;
    protected static final int REQUEST_PICK_BITMAP = 103;
    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_PICK_SOURCE = 1001;
    private static final String TAG = "CropImageBaseActivity";
    protected ImageLoader imageLoader;
    /**
     * The single working file: the camera output, the crop output and the file handed to
     * onImageFile are all this file.
     */
    protected File imageFile = null;
    /**
     * Passed as outputX and outputY to the crop, so the default result is 300 by 300.
     */
    protected int cropWidth = 300;
    protected int cropHeight = 300;
    /**
     * Used both as the extension for FileUtils.createFile and to choose the crop output format.
     */
    private String imageFormat = "jpg";

    /**
     * Hook for subclasses, called with the decoded crop result before it is written back to the
     * file; it does nothing by default.
     */
    public void onImageBitmap(Bitmap bitmap) {
    }

    /**
     * 使用系统的裁剪功能。
     *
     * @param source 输入要裁剪的图片source
     * @param out    输入保存位置
     * @param x      输出图片宽度
     * @param y      输出图片高度
     * @param code   请求码
     */

    public void startCrop(Uri source, Uri out, int x, int y, int code) {
        // Starting this action throws ActivityNotFoundException when no app handles it; the
        // REQUEST_CAMERA, REQUEST_PICK and REQUEST_PICK_BITMAP paths catch that.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");

        // A 1:1 aspect ratio keeps the crop frame square.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", x);
        intent.putExtra("outputY", y);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        // The cropped image is written to this URI instead of being returned in the result intent;
        // the REQUEST_CROP branch then reads imageFile.
        intent.putExtra("output", out);
        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // With the default "jpg" the output is JPEG; any format not ending in "jpg" gives PNG.
        if (imageFormat.endsWith("jpg")) {
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        } else {
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        }

        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, code);
    }

    /**
     * 图片处理完成后的回调。
     *
     * @param file 输入已获取到的图片
     */
    public void onImageFile(File file) {
    }

    /**
     * 展示图片来源。
     */
    public void showSourceDialog() {
        showDialog(DIALOG_PICK_SOURCE);
    }

    /**
     * Writes the bitmap into imageFile and then shrinks the file in place. Any exception is
     * swallowed and printed only in debug builds, so the caller goes on with whatever the file
     * holds.
     */
    public void saveBitmap(Bitmap bitmap) {
        try {
            if (imageFile == null) {
                imageFile = FileUtils.createFile(this, imageFormat);
            } else {
                // When the file is already there, createNewFile leaves it untouched and the stream
                // below overwrites it.
                imageFile.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(imageFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
            } finally {
                // The stream is closed even if compress throws.
                out.close();
            }
            // Source and destination are the same path, so the file is replaced by a version
            // bounded to 600 by 600.
            ImageUtils.compressImageFile(imageFile.getAbsolutePath(), imageFile.getAbsolutePath(), 600, 600);
        } catch (Exception e) {
            if (ApiConfig.debugFlag) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 图片src处理
     */
    protected void processImageFile(File file) {
        // A missing file or one that cannot be decoded ends here without calling either hook.
        if (file != null && file.exists()) {
            Bitmap bitmap = ImageUtils.decodeBitmap(file.getAbsolutePath());
            if (bitmap != null) {
                onImageBitmap(bitmap);
                ImageUtils.saveBitmap(bitmap, file);
                // onImageFile is called only after the bitmap has been written back to the file.
                onImageFile(file);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote into imageFile through EXTRA_OUTPUT. The file is rotated onto
                // itself first, and the rotated file becomes the crop source while imageFile stays
                // the crop output. Any result other than RESULT_OK leaves the file as it is.
                ImageUtils.rotateImageAsync(this, imageFile, imageFile, new ImageUtils.FileCallback() {
                    @Override
                    public void onResult(File file) {
                        Uri out = Uri.fromFile(imageFile);
                        Uri source = Uri.fromFile(file);
                        try {
                            startCrop(source, out, cropWidth, cropHeight, REQUEST_CROP);
                        } catch (ActivityNotFoundException ex) {
                            showToast("没有发现图片剪切的应用", ToastUtil.ToastType.ATTENTION);
                        }
                    }
                });
            }
        } else if (requestCode == REQUEST_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri source = intent.getData();
                    // If the gallery returns no URI, nothing happens and no message is shown.
                    if (source != null) {
                        Uri out = Uri.fromFile(imageFile);
                        startCrop(source, out, cropWidth, cropHeight, REQUEST_CROP);
                    }
                } catch (ActivityNotFoundException ex) {
                    showToast("没有发现图片剪切的应用", ToastUtil.ToastType.ATTENTION);
                }
            }
        } else if (requestCode == REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // The crop has already written its output into imageFile.
                processImageFile(imageFile);
            }
        } else if (requestCode == REQUEST_PICK_BITMAP) {
            if (resultCode == RESULT_OK) {
                ContentResolver cr = this.getContentResolver();
                Bitmap bitmap = null;
                // A null intent ends this path silently, without the error toast.
                if (intent != null) {
                    Uri uri = intent.getData();
                    try {
                        // Either IO failure leaves bitmap null, which leads to the error toast
                        // below.
                        bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
                    } catch (FileNotFoundException e) {
                        if (LogUtils.debugEnabled) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        if (LogUtils.debugEnabled) {
                            e.printStackTrace();
                        }
                    }
                    if (bitmap != null) {
                        // The bitmap is stored first, so the crop then uses the same file as both
                        // source and output.
                        saveBitmap(bitmap);
                        try {
                            Uri out = Uri.fromFile(imageFile);
                            Uri source = Uri.fromFile(imageFile);
                            startCrop(source, out, cropWidth, cropHeight, REQUEST_CROP);
                        } catch (Exception ex) {
                            if (LogUtils.debugEnabled) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        ToastUtil.getInstance().showToast(this, "获取图片失败！", ToastUtil.ToastType.ERROR);
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageFile != null) {
            // The key must match the one onCreate reads when it restores the file.
            outState.putString("imageFile", imageFile.getAbsolutePath());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file exists from creation on, so the camera choice can pass it as EXTRA_OUTPUT.
        // A recreated screen keeps the file the camera may still be writing to.
        String savedPath = savedInstanceState == null ? null : savedInstanceState.getString("imageFile");
        imageFile = savedPath != null ? new File(savedPath) : FileUtils.createFile(this, imageFormat);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_PICK_SOURCE:
                dialog = new AlertDialog.Builder(this).setItems(new String[]{"相机", "相册"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index in the items array: 0, the first entry, opens
                                // the camera, and any other index opens the gallery picker.
                                if (which == 0) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                                    intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,
                                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    startActivityForResult(intent, REQUEST_CAMERA);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                    startActivityForResult(intent, REQUEST_PICK);
                                }
                            }
                        }).create();
                break;
            default:
                // Any other dialog id is left to the superclass.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // The file given to onImageFile lasts only for this activity's lifetime (a recreation keeps
        // it); subclasses must use or copy it before then.
        if (!isChangingConfigurations() && imageFile != null && imageFile.exists()) {
            imageFile.delete();
        }
        super.onDestroy();
    }
}
