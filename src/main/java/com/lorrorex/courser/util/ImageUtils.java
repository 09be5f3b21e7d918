/*
 * Loads, measures, downsamples, rotates and saves bitmaps, and sizes image views from an image's
 * dimensions. compressImageFile reads the bounds through getBitmapOptions, picks a sample size
 * with calculateInSampleSize, then decodes and writes the result with saveBitmap, whose format
 * follows the file extension. rotateImage reads the EXIF orientation via getExifRotation and
 * writes a rotated JPEG. rotateImageAsync runs that rotation off the main thread behind a progress
 * dialog, then hands the file to a FileCallback. saveImageToGallery fetches an image through the
 * Fresco pipeline, stores it as PNG and reports the outcome as a DownLoadImgFileEvent on EventBus.
 */
package com.lorrorex.courser.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrorex.courser.bean.DownLoadImgFileEvent;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.util.file.StoragePaths;
import com.lorrorex.courser.view.widget.DynamicHeightImageView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.TextUtils;

public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * Width limits in dp for setImageViewSize; they are converted to pixels for each view before
     * clamping.
     */
    public static final int MIN_WIDTH_DP = 80;
    public static final int MAX_WIDTH_DP = 225;
    /**
     * 最小高度，单位dp
     */
    public static final int MIN_HEIGHT_DP = 80;
    /**
     * 最大高度，单位dp
     */
    public static final int MAX_HEIGHT_DP = 173;

    /**
     * 计算缩放倍数
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Reads the bounds that an inJustDecodeBounds pass left in options, so call it after such
        // a pass and before decoding pixels. An image that fits both limits keeps 1. Otherwise the
        // larger of the rounded-up side ratios is used, so 4000x3000 against 800x600 gives max(5,
        // 5) = 5. reqWidth and reqHeight must be positive, which compressImageFile checks.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = (int) Math.ceil((float) height / (float) reqHeight);
            final int widthRatio = (int) Math.ceil((float) width / (float) reqWidth);
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
            // 如果图片分辨率超出指定分辨率的两倍，则进行压缩
            for (; (width * height) / (float) (inSampleSize * inSampleSize) > (reqWidth * reqHeight * 2); ) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * 压缩图片，逐步降低JPEG质量直到不超过200KB
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        long before = 0;
        before = System.currentTimeMillis();
        // Re-encodes as JPEG at lower quality in steps of 10 until the data is at most 200 KB or
        // quality 0 has been tried, then decodes it into a new bitmap. The input bitmap is not changed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int i = 90;
        // Size is compared in whole KB by integer division, so up to 205,823 bytes still counts as
        // 200 and stops the loop.
        while (baos.toByteArray().length / 1024 > 200 && i >= 0) { // 判断如果图片大于指定大小,减少压缩率
            baos.reset();// 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, i, baos);
            i -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // The returned bitmap is decoded from JPEG data, so any transparency in the input is lost.
        Bitmap compressedBitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        long after = System.currentTimeMillis();
        LogUtils.debug("提示", "耗时：" + (after - before));
        return compressedBitmap;
    }

    /**
     * 获取图片大小
     */
    public static Point getImageSize(String filePath) {
        // Returns null only for a null or empty path or when decoding throws. inJustDecodeBounds
        // reads the dimensions without allocating pixels.
        Point point = null;
        if (!TextUtils.isEmpty(filePath)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile(filePath, opts);
                point = new Point(opts.outWidth, opts.outHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return point;
    }

    /**
     * 旋转图片
     */
    public static File rotateImage(File sourceFile, File outputFile)
            throws FileNotFoundException {
        // Returns sourceFile unchanged when EXIF reports no rotation, the file cannot be decoded
        // or memory runs out. Only a successful rotation writes outputFile and returns it.
        // FileNotFoundException comes only from opening outputFile.
        File resultFile = sourceFile;

        // 旋转图片
        Matrix matrix = new Matrix();
        matrix.reset();
        int rotate = getExifRotation(sourceFile.getPath());
        if (rotate != 0) {
            matrix.setRotate(rotate);
            Bitmap bitmapRotated;
            try {
                Bitmap bitmapMain = BitmapFactory.decodeFile(sourceFile.getPath());
                if (bitmapMain == null) {
                    return resultFile;
                }
                // The rotation matrix is applied while copying, so a 90 or 270 degree turn swaps
                // width and height; the true flag turns on filtering of the result.
                bitmapRotated = Bitmap.createBitmap(bitmapMain, 0, 0,
                        bitmapMain.getWidth(), bitmapMain.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                LogUtils.error(TAG, e.toString());
                return resultFile;
            }
            FileOutputStream fos = new FileOutputStream(outputFile);
            try {
                bitmapRotated.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtils.error(TAG, e.toString());
                }
            }

            resultFile = outputFile;
        }

        return resultFile;
    }

    public static String compressImageFile(String srcPath,
                                           String destPath,
                                           int maxWidth,
                                           int maxHeight) {
        // Returns null for invalid arguments or any decode or save failure. Returns srcPath itself
        // when the image already fits within maxWidth by maxHeight, and destPath once a
        // downsampled copy has been written.
        String resultPath = null;
        Bitmap image = null;

        // 判断参数
        if (TextUtils.isEmpty(srcPath)
                || TextUtils.isEmpty(destPath)
                || maxWidth <= 0
                || maxHeight <= 0) {
            return resultPath;
        }

        // 获取图像尺寸
        BitmapFactory.Options opts = getBitmapOptions(srcPath);
        if (opts == null) {
            return resultPath;
        }

        // 如果图片尺寸不大于指定尺寸，则直接返回
        if (opts.outHeight <= maxHeight && opts.outWidth <= maxWidth) {
            return srcPath;
        }

        // 加载图像
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = calculateInSampleSize(opts, maxWidth, maxHeight);
        try {
            image = BitmapFactory.decodeFile(srcPath, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (image == null) {
            return resultPath;
        }

        // 保存图像
        File destFile = new File(destPath);
        if (saveBitmap(image, destFile)) {
            resultPath = destPath;
        }

        return resultPath;
    }

    public static void saveImageToGallery(final Context context, Uri url) {
        // The directory path is read once, before the asynchronous fetch starts.
        final String directory = StoragePaths.getImageSaveDir();
        final com.facebook.imagepipeline.request.ImageRequest request =
                com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(url).setProgressiveRenderingEnabled(true).build();
        // CallerThreadExecutor runs the subscriber callbacks on whichever thread delivers the
        // result, so the file write happens on that thread too.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(request, context).subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                // A null result posts a failure event. A fetch failure goes to onFailureImpl,
                // which posts nothing, and an IOException while writing also posts nothing. So the
                // only events are failure for a null bitmap and success after a completed write.
                if (bitmap == null) {
                    EventBus.getDefault().post(DownLoadImgFileEvent.build(false));
                    return;
                }
                File file = new File(directory);
                // A random 15-character name gives each save its own file. mkdir creates only the
                // last directory level, and the exists check afterwards skips the write if that
                // fails.
                String newName = StringUtils.randomAlphanumeric(15) + ".png";
                if (!file.exists()) {
                    file.mkdir();
                }
                if (file.exists()) {
                    File file1 = new File(file, newName);
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(file1);
                        assert bitmap != null;
                        // The bitmap is written inside the callback because the subscriber's
                        // bitmap is only valid until this method returns.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        // The media-scanner broadcast makes the new file visible to gallery apps
                        // before success is posted.
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + file1.getPath())));
                        EventBus.getDefault().post(DownLoadImgFileEvent.build(true));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailureImpl(com.facebook.datasource.DataSource datasource) {
            }
        }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
    }

    /**
     * 异步旋转图片，期间显示加载对话框
     */
    public static void rotateImageAsync(final Context context,
                                        final File sourceFile,
                                        final File outputFile,
                                        final FileCallback callback) {
        // 线程取图片
        new AsyncTask<File, Void, File>() {
            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the main thread, so the dialog is shown before the
                // background rotation starts.
                progressDialog =
                        DialogUtils.showProgressDialog(
                                context,
                                context.getString(R.string.loading_image_title),
                                context.getString(R.string.loading_image_text),
                                true,
                                true);
            }

            @Override
            protected File doInBackground(File... params) {
                // If rotation throws FileNotFoundException, the source file is returned and passed
                // on to the callback.
                File resultFile = params[0];

                try {
                    resultFile = ImageUtils.rotateImage(resultFile, outputFile);
                } catch (FileNotFoundException e) {
                    LogUtils.error(TAG, e.toString());
                }

                return resultFile;
            }

            @Override
            protected void onPostExecute(File file) {
                notifyResult(file);
            }

            // The callback runs on the main thread, before the dialog is dismissed.
            protected void notifyResult(File file) {
                callback.onResult(file);

                progressDialog.dismiss();
            }
        }.execute(sourceFile);
    }

    /**
     * 设置ImageView的大小，限制在默认的最小和最大dp范围内
     */
    public static void setImageViewSize(ImageView imageView, float width, float height) {
        if (imageView != null) {
            // The dp limits are turned into pixels using this view's context before clamping.
            int minWidth = DensityUtil.dpToPx(imageView.getContext(), MIN_WIDTH_DP);
            int maxWidth = DensityUtil.dpToPx(imageView.getContext(), MAX_WIDTH_DP);
            int minHeight = DensityUtil.dpToPx(imageView.getContext(), MIN_HEIGHT_DP);
            int maxHeight = DensityUtil.dpToPx(imageView.getContext(), MAX_HEIGHT_DP);
            applyImageViewSize(imageView, width, height, minWidth, maxWidth, minHeight, maxHeight);
        }
    }


    public static void applyImageViewSize(ImageView imageView,
                                          float width, float height,
                                          int minWidth, int maxWidth,
                                          int minHeight, int maxHeight) {
        if ((imageView != null) && (width > 0) && (height > 0)) {
            int nowWidth, nowHeight;
            // Height is clamped first. Width then follows the image's aspect ratio and is clamped
            // on its own, so the ratio holds only if width stays in range. With limits of 240 to
            // 675 px wide and 240 to 519 px high, a 1000x500 image keeps height 500 and gets width
            // 1000, which is clamped to 675.
            nowHeight = height <= minHeight ? minHeight : (height >= maxHeight ? maxHeight : (int) height);
            nowWidth = (int) (width / height * nowHeight);
            nowWidth = nowWidth <= minWidth ? minWidth : (nowWidth >= maxWidth ? maxWidth : nowWidth);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // A view without layout params gets new ones. Otherwise the existing params object is
            // changed in place and set again, so the view lays out with the new size.
            if (params == null) {
                params = new ViewGroup.LayoutParams(nowWidth, nowHeight);
            } else {
                params.width = nowWidth;
                params.height = nowHeight;
            }
            imageView.setLayoutParams(params);
        }
    }

    public static void setImageRatio(DynamicHeightImageView dynamicHeightImageView, ImageInfo imageInfo, double defaultRatio) {
        if (dynamicHeightImageView != null) {
            if ((imageInfo != null) && (imageInfo.width > 0) && (imageInfo.height > 0)) {
                // The ratio is height over width, so 800x600 gives 0.75. Missing or non-positive
                // dimensions fall back to defaultRatio.
                dynamicHeightImageView.setHeightRatio((float) imageInfo.height / imageInfo.width);
            } else {
                dynamicHeightImageView.setHeightRatio(defaultRatio);
            }
        }
    }

    /**
     * 保存image至文件
     */
    public static boolean saveBitmap(Bitmap bitmap, File outputFile) {
        // Returns true only when the extension selects a format and compress has been called. The
        // output file is opened first, so any other extension leaves it created but empty.
        boolean result = false;

        if (outputFile != null) {
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(outputFile);

                LogUtils.info(TAG, "image = " + bitmap.getWidth() + " * " + bitmap.getHeight());

                // 通过输出文件的后缀名称确定输出图像格式
                String outputFilePath = outputFile.getAbsolutePath();
                // A path without a dot makes substring throw, and the catch turns that into a
                // false result. Lowercasing lets .JPG match.
                String formatStr = outputFilePath
                        .substring(outputFilePath.lastIndexOf(".")).toLowerCase();
                if (formatStr.endsWith("jpg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                    result = true;
                } else if (formatStr.endsWith("png")) {
                    // PNG is lossless, so the quality value 70 has no effect here, while JPEG is
                    // written at quality 70.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
                    result = true;
                }

                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * 获取图片options，涵盖宽度、高度等属性
     *
     * @param imageFilePath image full file path
     * @return bitmap options, null for other situation
     */
    public static BitmapFactory.Options getBitmapOptions(String imageFilePath) {
        // Only the bounds fields such as outWidth and outHeight are filled. Callers must clear
        // inJustDecodeBounds before reusing the options to decode pixels.
        BitmapFactory.Options opts = null;

        if (!TextUtils.isEmpty(imageFilePath)) {
            BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
            decodeOpts.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile(imageFilePath, decodeOpts);
                opts = decodeOpts;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return opts;
    }

    /**
     * 从指定文件路径加载图像
     */
    public static Bitmap decodeBitmap(String filePath) {
        Bitmap bitmap = null;

        // 判断参数
        if (TextUtils.isEmpty(filePath)) {
            return bitmap;
        }

        try {
            // Decodes at full resolution with no sampling, so a large image takes its full pixel
            // size in memory.
            bitmap = BitmapFactory.decodeFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 获取图像的旋转角度
     */
    public static int getExifRotation(String filePath) {
        // Any orientation other than the three rotations, including flipped and transposed ones,
        // gives 0, and so does any failure to read the file.
        int rotate = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exifInterface != null) {

            int orientation =
                    exifInterface.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        }
        return rotate;
    }

    /**
     * Receives the file from rotateImageAsync on the main thread: the rotated output, or the
     * source file when nothing was rotated.
     */
    public interface FileCallback {
        void onResult(File file);
    }
}
