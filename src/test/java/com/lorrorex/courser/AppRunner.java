package com.lorrorex.courser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.util.CourserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/**
 * Runs the app as Android would under Robolectric: one backend stand-in per JVM (the app reads its
 * address from the system property courser.server), activities started from the intents the app
 * itself sends, the main looper driven while real network answers arrive, and pictures of screens.
 */
public final class AppRunner {
    private static ApiServer server;
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<Activity, ActivityController<? extends Activity>>();

    private AppRunner() {
    }

    /** Starts the backend stand-in once, on a free local port, before the app first reads its address (API and college service). */
    public static synchronized void startServer() throws Exception {
        if (server == null) {
            server = new ApiServer();
            server.start(0);
            System.setProperty("courser.server", "http://localhost:" + server.getPort() + "/");
            System.setProperty("courser.college", "http://localhost:" + server.getPort() + "/");
        }
    }

    /** The backend stand-in's store, for data no endpoint makes (change it only between requests). */
    public static JsonObject store() {
        return server.store();
    }

    /** How many events of the key (push, download, ...) the app has reported to the backend's event log. */
    public static int logged(String key) {
        JsonObject log = store().getAsJsonObject("_log");
        return log == null || !log.has(key) ? 0 : log.get(key).getAsInt();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity the launcher starts: the manifest's MAIN/LAUNCHER entry. */
    public static Activity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }


    /** Another screen opens over one that start() opened: Android pauses and stops it. */
    public static void cover(Activity activity) {
        controllers.get(activity).pause().stop();
        idle();
    }

    /** The screen over it has closed: Android restarts and resumes the covered one. */
    public static void uncover(Activity activity) {
        controllers.get(activity).restart().resume();
        idle();
    }

    /** The user turns the phone to landscape: the screen keeps itself if its manifest entry says so, else Android recreates it; the screen now shown. */
    public static Activity turn(Activity activity) {
        ActivityController<? extends Activity> controller = controllers.remove(activity);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controllers.put(controller.configurationChange(landscape).get(), controller);
        idle();
        return controller.get();
    }

    /**
     * Ends every screen start() opened that is still open, as Android does when the task closes.
     * The app's event bus outlives a test: a screen left open would still answer the next test's events.
     */
    public static void leaveAll() {
        for (Activity activity : new java.util.ArrayList<>(controllers.keySet())) {
            leave(activity);
        }
    }

    /** The user leaves a screen that start() opened: Android pauses, stops and destroys it. */
    public static void leave(Activity activity) {
        controllers.remove(activity).pause().stop().destroy();
        idle();
    }

    /** A plain screen for the user to be on: the context from which a test opens the app's screens through its navigator. */
    public static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Waits (up to 15 s) for the activity the app starts next, advancing the app's clock meanwhile. */
    public static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(app()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Drives the main looper, 100 ms of app time a step, until the condition holds; fails after 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Lets about a second pass, for the app's clock and for network answers: frames are drawn and posted work runs. */
    public static void settle() throws Exception {
        for (int step = 0; step < 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves a picture of the activity's window under target/screens and prints where. */
    public static File snap(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("screen " + name + ": " + file.getAbsolutePath());
        return file;
    }

    /** The first shown view under root whose text is the given one, or null. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the button with the given text in the dialog shown last, as the user taps it. */
    public static void clickInDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog shown for " + text);
        }
        TextView button = findText(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        button.performClick();
        idle();
    }

    /** The first shown view under root of the given type, or null. */
    public static View findView(View root, Class<? extends View> type) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findView(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The latest dialog, once it shows the text (fails after 15 s). */
    public static Dialog dialogShowing(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the shown row (of a list or grid) that holds the text, as a tap on it does; false when no such row is shown. */
    public static boolean clickRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                int position = list.getFirstVisiblePosition() + i;
                return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
            }
        }
        return false;
    }

    /**
     * Taps the shown view whose text is the given one as a finger would: the nearest clickable view
     * around it, or, inside a list or grid, the row that holds it. Fails when no such text is shown.
     */
    public static void tap(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            view = parent;
        }
        view.performClick();
        idle();
    }

    private static int phones;

    /** A phone number that no account has yet. */
    public static String newPhone() {
        return String.valueOf(13800000000L + (System.nanoTime() % 100000) * 100 + (++phones));
    }

    /**
     * Registers a new student with the backend stand-in as the register screen does (phone, issued
     * verify code, password digest) and keeps the returned profile as the signed-in user.
     */
    public static UserProfile signIn() throws Exception {
        String phone = newPhone();
        JsonObject code = call(String.format(ApiUrls.registerV2TelnumUrl, phone, "test-device"), null);
        JsonObject profile = call(String.format(ApiUrls.registerV2LoginUrl, code.get("verify_code").getAsString(), "test-device"),
                "password=" + CourserUtils.hashString("secret1"));
        UserProfile user = new Gson().fromJson(profile, UserProfile.class);
        SignInUser.getInstance().setUserProfile(user);
        return user;
    }

    /** The verify code the backend last issued for the phone: the SMS the user reads (the stand-in sends none). */
    public static String smsCode(String phone) {
        return server.verifyCode(phone);
    }

    /**
     * Makes the user's session stale on the server (the server forgets it, as after a sign-in elsewhere
     * or a timeout) and lets the app prompt about it at once: it prompts at most every 10 s, and the
     * time of its last prompt outlives a test.
     */
    public static void expireSession(UserProfile user) throws Exception {
        call(String.format(ApiUrls.logoutUrl, user.session_id), null);
        Field prefs = CommonPrefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(CommonPrefs.getInstance(app()))).edit().remove("common_response_dialog_time").commit();
    }

    /** Signs the user out, as the app's sign-out does with the stored profile. */
    public static void signOut() {
        SignInUser.getInstance().clearUserProfile();
    }

    /** A GET (or a form POST when a body is given) to the backend stand-in; the JSON answer. */
    public static JsonObject call(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
        try {
            return new Gson().fromJson(in, JsonObject.class);
        } finally {
            in.close();
        }
    }
}
