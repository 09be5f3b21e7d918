package com.lorrorex.courser.cafe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.main.SplashActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.chat.AudioRecorderHelper;
import com.lorrorex.courser.guide.ApiConfig;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.xshchkt.R;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Cafe data made through the backend stand-in as another client would, and the cafe opened by its link. */
public final class Posts {
    private Posts() {
    }

    /** Publishes a post (no post_id) or a comment on post_id as the given user; the server's answer. */
    public static JsonObject publish(UserProfile user, String text, int postId) throws Exception {
        String form = "type=1&anonymous=0&text_content=" + URLEncoder.encode(text, "UTF-8") + (postId > 0 ? "&post_id=" + postId : "");
        return AppRunner.call(String.format(ApiUrls.postPublishUrl, user.session_id), form);
    }

    /** The nearest view of the given type that holds the view (the card a text belongs to). */
    public static View holder(View view, Class<? extends View> type) {
        while (!type.isInstance(view)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The first shown text under root that contains the given part (reply rows read "name：reply"), or null. */
    static TextView containing(View root, String part) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && !(root instanceof EditText) && ((TextView) root).getText().toString().contains(part)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = containing(((ViewGroup) root).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Answers Ok in the confirmation the app shows last. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.customer_dialog_ok).performClick();
    }

    /**
     * Records a voice clip in the app's recorder dialog: holds the record button for two seconds of
     * the recorder's (wall) clock while the microphone fills its file, then confirms.
     */
    static void recordVoice(Dialog recorder) throws Exception {
        View record = recorder.findViewById(R.id.voice_record_func_view);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Files.write(new File(AudioRecorderHelper.getInstance().getOutputPath()).toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
        AppRunner.waitFor(() -> System.currentTimeMillis() - AudioRecorderHelper.getInstance().getStartTime() > 2100);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        recorder.findViewById(R.id.btFinish).performClick();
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
    public static Activity follow(String link) throws Exception {
        AppRunner.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(AppRunner.app(), SplashActivity.class));
        return AppRunner.start(AppRunner.nextStarted());
    }
}
