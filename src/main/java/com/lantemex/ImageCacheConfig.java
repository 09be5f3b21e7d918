/*
 * Holds image-cache settings made with a Builder, where the ImageCacheConfig constructor replaces
 * a missing or invalid value with a default. A null disk directory name or bitmap config falls
 * back to ImageConstants, a size of zero or less becomes 60 MB, and a null base directory is
 * resolved through CacheDirectories from the context when build() runs.
 */
package com.lantemex;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * 总的配置
 *
 */
public class ImageCacheConfig {

  private boolean enabled;

  private String diskCacheDir;

  private Bitmap.Config bitmapConfig;

  private int maxDiskCacheSize;

  private File baseDirectory;

  private Context context;


  public static Builder builder(Context context) {
    return new Builder(context);
  }

  private ImageCacheConfig(Builder builder) {
    enabled = builder.enabled;
    diskCacheDir = builder.diskCacheDir == null ? ImageConstants.DISK_CACHE_DIR_NAME : builder.diskCacheDir;
    // Context is copied before baseDirectory is resolved, because getDefaultBaseDirectory reads
    // this field.
    this.context = builder.context;
    bitmapConfig = builder.bitmapConfig == null ? ImageConstants.DEFAULT_BITMAP_CONFIG : builder.bitmapConfig;
    // Zero or a negative size becomes the default of 62,914,560 bytes, which is 60 × 1,048,576.
    maxDiskCacheSize = builder.maxDiskCacheSize <= 0 ? ImageConstants.DEFAULT_DISK_CACHE_SIZE : builder.maxDiskCacheSize;
    // With no base directory given, build() throws when the context is null, because the default
    // is worked out right here.
    baseDirectory = builder.baseDirectory == null ? getDefaultBaseDirectory() : builder.baseDirectory;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public String getDiskCacheDir() {
    return diskCacheDir;
  }

  public Bitmap.Config getBitmapConfig() {
    return bitmapConfig;
  }

  public int getMaxDiskCacheSize() {
    return maxDiskCacheSize;
  }

  public File getBaseDirectory() {
    return baseDirectory;
  }

  public File getDefaultBaseDirectory() {
      if(context == null) {
      throw new NullPointerException("Context can not be null");
    }
    return CacheDirectories.getCacheDirectory(context);
  }

  public static final class Builder {

    private boolean enabled = false;
    /**
     * Starts at the default name; a later setDiskCacheDir(null) still ends up with the same
     * default through the constructor.
     */
    private String diskCacheDir = ImageConstants.DISK_CACHE_DIR_NAME;
    private Bitmap.Config bitmapConfig;
    private int maxDiskCacheSize;
    private File baseDirectory;
    private Context context;

    private Builder(Context context) {
      this.context = context;
    }

    public Builder setMaxDiskCacheSize(int maxDiskCacheSize) {
      this.maxDiskCacheSize = maxDiskCacheSize;
      return this;
    }

    public Builder setBitmapConfig(Bitmap.Config bitmapConfig) {
      this.bitmapConfig = bitmapConfig;
      return this;
    }

    public Builder setBaseDirectory(File baseDirectory) {
      this.baseDirectory = baseDirectory;
      return this;
    }

    public Builder setDiskCacheDir(String diskCacheDir) {
      this.diskCacheDir = diskCacheDir;
      return this;
    }

    public Builder setEnabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    public ImageCacheConfig build() {
      return new ImageCacheConfig(this);
    }

  }
}
