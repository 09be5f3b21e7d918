package com.lorrorex.courser.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text's UTF-8 bytes, as 32 lowercase hex digits. Used for passwords before they are
 * sent, for device ids and for file names built from URLs.
 */
public class HashUtils {

    public static String digest(String text) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    public static String hash(String text) throws NoSuchAlgorithmException {
        return digest(text);
    }

    public static String computeHash(String text) throws NoSuchAlgorithmException {
        return digest(text);
    }
}
