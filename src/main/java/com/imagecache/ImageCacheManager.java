package com.imagecache;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.lantemex.ImageCacheConfig;
import com.lantemex.ImageConstants;

/**
 * Sets up the image pipeline (Fresco) once for the whole app, from an ImageCacheConfig.
 */
public class ImageCacheManager {

    private static final ImageCacheManager instance = new ImageCacheManager();

    private ImageCacheManager() {
    }

    public static ImageCacheManager getInstance() {
        return instance;
    }

    /**
     * With the config enabled, the disk cache lives in baseDirectory/diskCacheDir and is limited to
     * maxDiskCacheSize, and decoded bitmaps use the config's bitmap format. A disabled config
     * starts the pipeline with its defaults.
     */
    public void init(Context context, ImageCacheConfig config) {
        if (!config.isEnabled()) {
            Fresco.initialize(context);
            return;
        }
        long maxSize = config.getMaxDiskCacheSize();
        // The app passes megabytes (80); the config's own default is already in bytes.
        if (maxSize < ImageConstants.BYTES_PER_MB) {
            maxSize *= ImageConstants.BYTES_PER_MB;
        }
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(config.getBaseDirectory())
                .setBaseDirectoryName(config.getDiskCacheDir())
                .setMaxCacheSize(maxSize)
                .build();
        ImagePipelineConfig pipelineConfig = ImagePipelineConfig.newBuilder(context)
                .setBitmapsConfig(config.getBitmapConfig())
                .setMainDiskCacheConfig(diskCacheConfig)
                .build();
        Fresco.initialize(context, pipelineConfig);
    }
}
