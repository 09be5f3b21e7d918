package com.lorrorex.courser.network;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Handles Volley-related requests, such as initialization,
 * canceling, and retrieving the request queue itself.
 */
public class RequestManager {
    /**
     * Both stay null until init runs.
     */
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    /**
     * A private constructor to prevent initialization of utility class.
     */
    private RequestManager() {
        // no instances
    }

    /**
     * Returns the {@code RequestQueue} object.
     * 
     * @return Returns the {@code RequestQueue} object
     * @exception IllegalStateException When {@code RequestQueue} is not yet initialized
     */
    public static RequestQueue getRequestQueue() {
        if (requestQueue != null) {
            return requestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * Initializes this utility class with the given {@code context}.
     * 
     * @param context Context used to create the request queue
     */
    public static void init(Context context) {
        //使用multipart/form-data 上传文件
        requestQueue = Volley.newRequestQueue(context, new MultiPartStack());

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        // One eighth of the app's memory class, in bytes. A memory class of 64 gives 1024 * 1024 *
        // 64 / 8 = 8388608.
        int cacheSize = 1024 * 1024 * memoryClass / 8;
        // The loader shares the queue above, so image requests also pass through MultiPartStack,
        // which hands them to HurlStack.
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache(cacheSize));
    }

    /**
     * Adds given {@code request} to {@code RequestQueue} with specified tag.
     *
     * @param request Request to be added to {@code RequestQueue}
     * @param tag Tag for the request; if tag is null, do not set specified tag to request
     */
    public static void add(Request<?> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }

        // init must have run first, or requestQueue is null here.
        requestQueue.add(request);
    }

    /**
     * Cancels all requests with the specified {@code tag}.
     *
     * @param tag Tag of the requests to cancel
     */
    public static void cancelAll(Object tag) {
        // Same precondition as add: init must have run first.
        requestQueue.cancelAll(tag);
    }

    public static ImageLoader getImageLoader() {
        if (imageLoader != null) {
            return imageLoader;
        }
        else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }
}
