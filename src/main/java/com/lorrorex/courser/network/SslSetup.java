package com.lorrorex.courser.network;

import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Gives HTTPS connections a TLS socket factory that checks certificates against the system's
 * trusted authorities, as MultiPartStack does for uploads. Runs once; later calls do nothing.
 */
public class SslSetup {

    private static boolean initialized = false;

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null managers: the system key store and trusted authorities.
            sslContext.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            initialized = true;
        } catch (GeneralSecurityException e) {
            // The platform's default factory stays in place.
            e.printStackTrace();
        }
    }
}
