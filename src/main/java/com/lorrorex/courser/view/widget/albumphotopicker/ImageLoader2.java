package com.lorrorex.courser.view.widget.albumphotopicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads local image files off the main thread, scaled down to about the size of the view that
 * shows them, and keeps them in a memory cache keyed by path.
 */
public class ImageLoader2 {
    private static ImageLoader2 instance;

    /**
     * Called on the main thread with the view the load was for, the bitmap (null if the file
     * could not be decoded) and, as params[0], the path that was loaded.
     */
    public interface ImageLoadCallback {
        void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params);
    }

    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Future<?>> tasks = new ArrayList<Future<?>>();

    public static synchronized ImageLoader2 getInstance() {
        if (instance == null) {
            instance = new ImageLoader2();
        }
        return instance;
    }

    public Bitmap getBitmapFromCache(String path) {
        return path == null ? null : cache.get(path);
    }

    /**
     * A cached bitmap at least half the wanted size is handed over at once; otherwise the file is
     * decoded in the background.
     */
    public void loadImage(final ImageView imageView, final String path, final ImageLoadCallback callback) {
        final int size = targetSize(imageView);
        Bitmap cached = getBitmapFromCache(path);
        if (cached != null && Math.max(cached.getWidth(), cached.getHeight()) * 2 >= size) {
            callback.onImageLoaded(imageView, cached, path);
            return;
        }
        Future<?> task = executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, size);
                if (bitmap != null) {
                    cache.put(path, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageLoaded(imageView, bitmap, path);
                    }
                });
            }
        });
        synchronized (tasks) {
            for (Iterator<Future<?>> it = tasks.iterator(); it.hasNext(); ) {
                if (it.next().isDone()) {
                    it.remove();
                }
            }
            tasks.add(task);
        }
    }

    /**
     * Drops the loads that have not started yet.
     */
    public void cancelTasks() {
        synchronized (tasks) {
            for (Future<?> task : tasks) {
                task.cancel(false);
            }
            tasks.clear();
        }
    }

    /**
     * The larger side of the view, or a third of the screen width before it is laid out.
     */
    private static int targetSize(ImageView imageView) {
        int size = Math.max(imageView.getWidth(), imageView.getHeight());
        return size > 0 ? size : imageView.getResources().getDisplayMetrics().widthPixels / 3;
    }

    /**
     * Decodes with the largest power-of-two reduction that keeps both sides at least size.
     */
    private static Bitmap decode(String path, int size) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
