package com.lorrorex.courser.cafe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.main.SplashActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.model.contact.UserProfile;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Cafe data made through the backend stand-in as another client would, and the cafe opened by its link. */
final class Posts {
    private Posts() {
    }

    /**
     * Gives the app a new default event bus: screens of earlier tests in this sandbox are never
     * destroyed and would otherwise still answer this test's events (uploads, publishes).
     */
    static void freshEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Publishes a post (no post_id) or a comment on post_id as the given user; the server's answer. */
    static JsonObject publish(UserProfile user, String text, int postId) throws Exception {
        String form = "type=1&anonymous=0&text_content=" + URLEncoder.encode(text, "UTF-8") + (postId > 0 ? "&post_id=" + postId : "");
        return AppRunner.call(String.format(ApiUrls.postPublishUrl, user.session_id), form);
    }

    /** Saves a file the backend stand-in serves (path under its root) to the given file. */
    static void download(String path, File to) throws Exception {
        InputStream in = new URL(ApiConfig.API_URL + path).openStream();
        try {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            in.close();
        }
    }

    /** Opens a lexuegaokao:// link as the browser does (through the splash) and starts the screen it leads to. */
    static Activity follow(String link) throws Exception {
        AppRunner.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(AppRunner.app(), SplashActivity.class));
        return AppRunner.start(AppRunner.nextStarted());
    }
}
