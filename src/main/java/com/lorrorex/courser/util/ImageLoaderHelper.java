/*
 * Wraps the Universal Image Loader singleton. init configures it once; the displayImage overloads
 * turn placeholder, corner-radius and caching choices into display options for an ImageView;
 * loadImage fetches a bitmap with no view; clearCache empties both caches. init has to run before
 * the other methods, since they all go through the library's shared ImageLoader.
 */
package com.lorrorex.courser.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ImageLoaderHelper {

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static ImageLoaderHelper instance = new ImageLoaderHelper();
	
	/**
	 * Guards init, so a second call keeps the first configuration.
	 */
	private boolean initialized;
	
	private ImageLoaderHelper() {
	}
	
	public static ImageLoaderHelper getInstance() {
		return instance;
	}
	
	public void init(Context context) {
		if (initialized) {
			return;
		}
		
		// Loader threads run two steps below normal priority and only one size of each image is
		// kept in memory. The newest requests are served first (LIFO), and disk files are named by
		// the MD5 of the URL. The disk cache is capped at 50 MB (52,428,800 bytes) in the app's
		// own cache directory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	     .threadPriority(Thread.NORM_PRIORITY - 2)
	     .denyCacheImageMultipleSizesInMemory()
	     .diskCacheFileNameGenerator(new Md5FileNameGenerator())
	     .diskCacheSize(50 * 1024 * 1024)
	     .tasksProcessingOrder(QueueProcessingType.LIFO)
	     .diskCache(createDiskCache(StorageUtils.getOwnCacheDirectory(context, "/courser/image/cache/"), 50 * 1024 * 1024))
	     .build();
		ImageLoader.getInstance().init(config);

		initialized = true;
	}

	/**
	 * Prefers a size-bounded LRU disk cache. If that cannot be opened (IOException), it falls back
	 * to a cache with no size limit in the same folder.
	 */
	private static DiskCache createDiskCache(File cacheDir, long maxSize) {
		try {
			return new LruDiskCache(cacheDir, new Md5FileNameGenerator(), maxSize);
		} catch (IOException e) {
			return new UnlimitedDiskCache(cacheDir);
		}
	}
	
	/**
	 * One resource serves as the loading, empty and error image; corners stay square and caching
	 * is on.
	 */
	public void displayImage(final ImageView destView, String url, int defaultPic) {
		displayImage(destView, url, defaultPic, defaultPic, defaultPic, 0, true, null);
	}
	
	/**
	 * emptyPic becomes the loading image and defaultPic covers both the empty URL and the error
	 * case. In this overload emptyPic comes before defaultPic, while the full overload takes
	 * defaultPic first.
	 */
	public void displayImage(final ImageView destView, String url, int emptyPic, int defaultPic) {
		displayImage(destView, url, defaultPic, emptyPic,defaultPic, 0, true, null);
	}
	
	/**
	 * A null view is ignored. A null or empty URL skips the loader and sets defaultPic only when
	 * it is a positive resource id, so 0 leaves the view's current image. Otherwise, a positive
	 * cornerRadius adds rounded drawing, and imageScale turns memory and disk caching on or off
	 * together.
	 */
	public void displayImage(final ImageView destView, String url, int defaultPic, int emptyPic,int errorPic, 
			int cornerRadius, boolean imageScale, ImageLoadingListener listener) {
		if (destView != null) {
			if (TextUtils.isEmpty(url)) {
				if (defaultPic > 0) {
					destView.setImageResource(defaultPic);
				}
			} else {
				DisplayImageOptions options;
				if (cornerRadius > 0) {
					options = new DisplayImageOptions.Builder().showImageOnLoading(emptyPic)
							.showImageForEmptyUri(defaultPic)
							.showImageOnFail(errorPic)
							.cacheInMemory(imageScale)
							.cacheOnDisk(imageScale)
							.considerExifParams(true)
							.displayer(new RoundedBitmapDisplayer(cornerRadius))
							.build();
				} else {
					options = new DisplayImageOptions.Builder().showImageOnLoading(emptyPic)
							.showImageForEmptyUri(defaultPic)
							.showImageOnFail(errorPic)
							.cacheInMemory(imageScale)
							.cacheOnDisk(imageScale)
							.considerExifParams(true)
							.build();
				}
				ImageLoader.getInstance().displayImage(url, destView, options, listener);
			}
		}
	}
	
	/**
	 * Same steps as the overload above, but it also passes a progress listener to the loader.
	 */
	public void displayImage(final ImageView destView, String url, int defaultPic, int emptyPic,int errorPic, 
			int cornerRadius, boolean imageScale, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
		if (destView != null) {
			if (TextUtils.isEmpty(url)) {
				if (defaultPic > 0) {
					destView.setImageResource(defaultPic);
				}
			} else {
				DisplayImageOptions options;
				if (cornerRadius > 0) {
					options = new DisplayImageOptions.Builder().showImageOnLoading(emptyPic)
							.showImageForEmptyUri(defaultPic)
							.showImageOnFail(errorPic)
							.cacheInMemory(imageScale)
							.cacheOnDisk(imageScale)
							.considerExifParams(true)
							.displayer(new RoundedBitmapDisplayer(cornerRadius))
							.build();
				} else {
					options = new DisplayImageOptions.Builder().showImageOnLoading(emptyPic)
							.showImageForEmptyUri(defaultPic)
							.showImageOnFail(errorPic)
							.cacheInMemory(imageScale)
							.cacheOnDisk(imageScale)
							.considerExifParams(true)
							.build();
				}
				ImageLoader.getInstance().displayImage(url, destView, options, listener, progressListener);
			}
		}
	}
	
	/**
	 * defaultPic is reused as the loading, empty and error image.
	 */
	public void displayImage(final ImageView destView, String url, int defaultPic,int cornerRadius, 
			boolean imageScale, ImageLoadingListener listener) {
		displayImage(destView, url, defaultPic, defaultPic, defaultPic, cornerRadius, imageScale, listener);
	}
	
	public void displayImage(final ImageView destView, String url, int defaultPic, 
			int cornerRadius, boolean imageScale, ImageLoadingListener listener, 
			ImageLoadingProgressListener progressListener) {
		displayImage(destView, url, defaultPic, defaultPic, defaultPic, cornerRadius, imageScale, listener, progressListener);
	}
	
	/**
	 * Fetches a bitmap without a view, so the placeholders are 0. Both caches are on, so a later
	 * displayImage of the same URL can be served from cache.
	 */
	public void loadImage(String imageUrl, ImageLoadingListener listener) {
		
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(0)
    					.showImageForEmptyUri(0)
    					.showImageOnFail(0)
    					.cacheInMemory(true)
    					.cacheOnDisk(true)
    					.considerExifParams(true)
    					.build();
		
		ImageLoader.getInstance().loadImage(imageUrl, options, listener);
	}
	
	/**
	 * Memory is emptied before disk; after this, any image is downloaded again on its next
	 * request.
	 */
	public void clearCache() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

}
