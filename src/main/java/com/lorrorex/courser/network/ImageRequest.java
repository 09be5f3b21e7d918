package com.lorrorex.courser.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.DeviceUtils;

import java.util.Map;

/**
 * A canned request for getting an image at a given URL and calling
 * back with a decoded Bitmap.
 */
public class ImageRequest extends Request {

    /** Socket timeout in milliseconds for image requests */
    private static final int TIMEOUT_MS = 1000;

    /** Socket retry count */
    private static final int MAX_RETRIES = 2;

    /** Socket retry backoff timeout multiplier. */
    private static final float BACKOFF_MULTIPLIER = 2f;

    /** Lock to guard for bitmap decoding operation to avoid out of memory error. */
    private static final Object LOCK = new Object();

    /** The listener we are to notify when this Request has been fulfilled. */
    private final Response.Listener<Bitmap> listener;

    /** Headers for this request. */
    private Map<String, String> headers = CourserUtils.getCommonParams();

    /** Optional parameters for this request. */
    private Map<String, String> params;

    /** Decoding options to be send to underlying image decoder. */
    private final Bitmap.Config decodeConfig;

    /** Max width of the image returned in the response. */
    private final int maxWidth;

    /** Max height of the image returned in the response. */
    private final int maxHeight;

    /** Scale type of the image. */
    private ImageView.ScaleType scaleType;

    /**
     * Creates a basic image request.
     * 
     * @param url The URL of the image
     * @param listener Listener to receive the decoded bitmap
     * @param errorListener Error listener
     */
    public ImageRequest(String url, Response.Listener<Bitmap> listener,
            Response.ErrorListener errorListener, Bitmap.Config decodeConfig) {
        // Both limits are zero, so decodeResponse decodes at natural size without resampling.
        this(Method.GET, url, null, listener, decodeConfig, 0, 0, errorListener);
    }

    public ImageRequest(String url, Map<String, String> params,
            Response.Listener<Bitmap> listener, Response.ErrorListener errorListener,
            Bitmap.Config decodeConfig) {
        // Same as above with request params. Still decodes at full size.
        this(Method.GET, url, params, listener, decodeConfig, 0, 0,
                errorListener);
    }

    /**
     * Calculate an inSampleSize for use in a {@link BitmapFactory.Options}
     * object when decoding bitmaps using the decode* methods from
     * {@link BitmapFactory}. This implementation calculates the closest
     * inSampleSize that is a power of 2 and will result in the final decoded
     * bitmap having a width and height equal to or larger than the requested
     * width and height.
     * 
     * @param srcWidth Actual width of source image.
     * @param srcHeight Actual height of source image.
     * @param dstWidth Desired width of destination bitmap.
     * @param dstHeight Desired height of destination bitmap.
     * @return The value to be used for inSampleSize
     */
    static int computeInSampleSize(int srcWidth, int srcHeight, int dstWidth,
            int dstHeight) {
        // The smaller ratio is used so neither side drops below its target. Example: 1000x800 to
        // 240x200 gives ratios 4.17 and 4.0. n doubles 1, 2, 4 and stops before 8, returning 4,
        // which decodes to 250x200.
        final double widthRatio = (double) srcWidth / (double) dstWidth;
        final double heightRatio = (double) srcHeight / (double) dstHeight;
        final double ratio = Math.min(widthRatio, heightRatio);

        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }

        return (int) n;
    }

    /**
     * Scales one side of a rectangle to fit aspect ratio.
     * 
     * @param maxPrimary Maximum size of the primary dimension (i.e. width for max width), or zero
     *        to maintain aspect ratio with secondary dimension
     * @param maxSecondary Maximum size of the secondary dimension, or zero to maintain aspect ratio
     *        with primary dimension
     * @param actualPrimary Actual size of the primary dimension
     * @param actualSecondary Actual size of the secondary dimension
     * @param scaleType The ScaleType used to calculate the needed image size.
     */
    private static int resolveTargetSize(int maxPrimary, int maxSecondary, int actualPrimary,
            int actualSecondary, ImageView.ScaleType scaleType) {
        // Example for width with max 200x100 and actual 400x300: ratio is 0.75, and 200 * 0.75 =
        // 150 exceeds 100, so width becomes 133. With CENTER_CROP, 150 is not below 100, so width
        // stays 200 and the image covers the box.
        int resized = maxPrimary;

        // If no dominant value at all, just return the actual.
        if ((maxPrimary == 0) && (maxSecondary == 0)) {
            resized = actualPrimary;
        } else {

            // If primary is unspecified, scale primary to match secondary's scaling ratio.
            if (maxPrimary == 0) {
                // Example: a max height of 100 on a 400x300 image gives width 400 * 100 / 300 =
                // 133.
                double ratio = (double) maxSecondary / (double) actualSecondary;
                resized = (int) (actualPrimary * ratio);
            } else if (maxSecondary == 0) {
                resized = maxPrimary;
            } else {
                double ratio = (double) actualSecondary / (double) actualPrimary;

                if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                    if ((resized * ratio) < maxSecondary) {
                        resized = (int) (maxSecondary / ratio);
                    }
                } else {
                    if ((resized * ratio) > maxSecondary) {
                        resized = (int) (maxSecondary / ratio);
                    }
                }
            }

            // If scaleType is fitXY just scale primary to fit.
            if (scaleType == ImageView.ScaleType.FIT_XY) {
                // FIT_XY overrides the aspect-ratio result above, so each side is taken on its
                // own.
                resized = maxPrimary == 0 ? actualPrimary : maxPrimary;
            }
        }
        return resized;
    }

    /**
     * The real guts of parseNetworkResponse. Broken out for readability.
     */
    private Response<Bitmap> decodeResponse(NetworkResponse response) {
        byte[] data = response.data;

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        Bitmap bitmap = null;
        // Both limits zero means a single decode in decodeConfig at natural size.
        if ((maxWidth == 0) && (maxHeight == 0)) {
            decodeOptions.inPreferredConfig = decodeConfig;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        } else {
            // If we have to resize this image, first get the natural bounds.
            decodeOptions.inJustDecodeBounds = true;
            // With inJustDecodeBounds only outWidth and outHeight are filled, and no pixel memory
            // is allocated.
            BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            int actualWidth = decodeOptions.outWidth;
            int actualHeight = decodeOptions.outHeight;

            // Then compute the dimensions we would ideally like to decode to.
            int desiredWidth = resolveTargetSize(maxWidth, maxHeight,
                    actualWidth, actualHeight, scaleType);

            // Arguments are swapped so height is the primary side of the same rule.
            int desiredHeight = resolveTargetSize(maxHeight, maxWidth,
                    actualHeight, actualWidth, scaleType);

            // Decode to the nearest power of two scaling factor.
            decodeOptions.inJustDecodeBounds = false;
            // The sample size is a power of two no larger than the smaller source/target ratio, so
            // the decoded bitmap stays at or above the desired size.
            decodeOptions.inSampleSize = computeInSampleSize(actualWidth, actualHeight,
                    desiredWidth, desiredHeight);
            Bitmap tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);

            // If necessary, scale down to the maximal acceptable size.
            if ((tempBitmap != null) && ((tempBitmap.getWidth() > desiredWidth) || (tempBitmap
                    .getHeight() > desiredHeight))) {
                // This runs only when a side is larger than desired, so the scaled bitmap is a new
                // object. The temporary one is recycled to free its pixels at once.
                bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth,
                        desiredHeight, true);
                tempBitmap.recycle();
            } else {
                bitmap = tempBitmap;
            }
        }

        // Undecodable data leaves bitmap null and becomes a ParseError.
        if (bitmap == null) {
            return Response.error(new ParseError(response));
        } else {
            return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * listener is used without a null check, so it must be non-null.
     */
    protected void deliverBitmap(Bitmap response) {
        listener.onResponse(response);
    }

    @Override
    protected void deliverResponse(Object response) {
        deliverBitmap((Bitmap)response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        // headers belongs to this request and is built from getCommonParams when the request is
        // created. tm and bssid are overwritten on every call.
        this.headers.put("tm", String.valueOf(System.currentTimeMillis()));
        this.headers.put("bssid", DeviceUtils.getBssid(CourserApplication.getAppContext()));
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Null or empty params fall back to Volley's default.
        return (params == null || params.size() == 0) ? super.getParams() : params;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        // Serialize all decode on a global lock to reduce concurrent heap usage.
        synchronized (LOCK) {
            try {
                return decodeResponse(response);
            } catch (OutOfMemoryError e) {
                // An OOM while decoding becomes a ParseError for this request. The lock is
                // released on return.
                VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Creates a new request with the given method.
     * 
     * @param method The request type
     * @param url URL of the image
     * @param params Optional parameters for this request
     * @param listener Listener to receive the decoded bitmap
     * @param decodeConfig Format to decode the bitmap to
     * @param maxWidth Maximum width to decode this bitmap to, or zero for none
     * @param maxHeight Maximum height to decode this bitmap to, or zero for none
     * @param errorListener Error listener
     */
    public ImageRequest(int method, String url, Map<String, String> params,
            Response.Listener<Bitmap> listener, Bitmap.Config decodeConfig, int maxWidth,
            int maxHeight, Response.ErrorListener errorListener) {
        // A zero maxWidth or maxHeight leaves that side to follow the aspect ratio. Both zero
        // skips resizing.
        super(method, url, errorListener);
        this.listener = listener;
        this.decodeConfig = decodeConfig;
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
        this.params = params;

        if (url != null && url.startsWith("https")) {
            SslSetup.init();
        }

        // 1 s initial timeout and two retries, with the timeout grown by a backoff multiplier of 2
        // per retry.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULTIPLIER));
    }
}
