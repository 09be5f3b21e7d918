/*
 * Turns a Volley failure into a message string for the user. getErrorMessage reads the HTTP status
 * of the failed response: for 401, 404 and 422 it looks for an "error" field in a JSON body, for
 * any other status it uses a server-down resource string, and with no response at all it uses a
 * generic error string. A null error or context yields a fixed literal. getNoNetworkMessage picks
 * between that same literal and a resource string by context alone.
 */
package com.lorrorex.courser.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.lorrorex.xshchkt.R;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {
    /**
     * Returns the message shown when no network is available.
     * 
     * @param error Error object
     * @param context Context used to look up the message
     */
    public static String getNoNetworkMessage(Object error, Context context) {
        String message;
        // The error argument plays no part here; only a missing context selects the literal
        // instead of the resource.
        if (context == null) {
            message = "网络不给力";
        } else {
            message = context.getResources().getString(R.string.no_internet_available);
        }
        return message;
    }

    /**
     * Determines whether the error encompasses all forms of "no connection".
     */
    private static boolean isNetworkError(Object error) {
        return ((error != null) && (error instanceof NetworkError || error instanceof NoConnectionError));
    }

    /**
     * Determines whether the error is missing, a server error or an auth failure.
     */
    private static boolean isServerError(Object error) {
        // A null error counts as a server error here, unlike in isNetworkError.
        return ((error == null) || (error instanceof ServerError || error instanceof AuthFailureError));
    }

    /**
     * Retrieve error message in meaningful response from server.
     */
    public static String getErrorMessage(Object error, Context context) {
        String message;
        if ((error == null) || (context == null)) {
            message = "网络不给力";
        } else {
            // Precondition: a non-null error must be a VolleyError, or this cast throws.
            VolleyError volleyError = (VolleyError) error;
            NetworkResponse response = volleyError.networkResponse;

            if (response != null) {
                switch (response.statusCode) {
                    case 401:
                    case 422:
                    case 404:
                        try {

                            // The body is decoded with the platform default charset and read as a
                            // flat map of strings, e.g. {"error":"token expired"} yields "token
                            // expired"; a body Gson cannot read that way throws and falls back to
                            // the exception's own message.
                            Map<String, String> result = new com.google.gson.Gson().fromJson(
                                    new String(response.data), new com.google.gson.reflect.TypeToken<Map<String, String>>() {
                                    }.getType());
                            if (result != null && result.containsKey("error")) {
                                message = result.get("error");
                            } else {
                                message = volleyError.getMessage();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            message = volleyError.getMessage();
                        }
                        break;
                    default:
                        message = context.getResources().getString(R.string.generic_server_down);
                        break;
                }
            } else {
                message = context.getResources().getString(R.string.generic_error);
            }
        }
        return message;
    }
}
