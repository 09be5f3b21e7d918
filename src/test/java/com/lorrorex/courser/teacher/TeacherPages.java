package com.lorrorex.courser.teacher;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.view.ActivityNavigator;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** What the teacher-page tests share: a teacher's home opened as the app opens it, taps on shown text, a teacher account. */
final class TeacherPages {
    private TeacherPages() {
    }

    /** The teacher as the teacher tab's list hands it on (teacher/listV2). */
    static Teacher listed(int teacherId) throws Exception {
        JsonObject list = AppRunner.call(String.format(ApiUrls.teacherListV2Url, 10), null);
        for (Object t : list.getAsJsonArray("teachers")) {
            Teacher teacher = new Gson().fromJson(t.toString(), Teacher.class);
            if (teacher.teacher_id == teacherId) {
                return teacher;
            }
        }
        throw new AssertionError("no teacher " + teacherId);
    }

    /** Opens the teacher's home page through the navigator, as a list card does, and waits for its data. */
    static Activity openHome(int teacherId) throws Exception {
        ActivityNavigator.openTeacherHome(caller(), listed(teacherId));
        final Activity home = AppRunner.start(AppRunner.nextStarted());
        AppRunner.settle();
        return home;
    }

    /** A plain screen to navigate from, as the app's screens call the navigator with themselves. */
    static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Clicks the nearest clickable view, or list row, holding the shown text; fails when the text is not shown. */
    static void tap(View root, String text) {
        View view = AppRunner.findText(root, text);
        if (view == null) {
            throw new AssertionError("not shown: " + text);
        }
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        AppRunner.idle();
    }

    static boolean shown(View root, String text) {
        TextView view = AppRunner.findText(root, text);
        return view != null;
    }

    /**
     * Lets the next stale-session answer prompt again: the app shows that prompt at most once in 10 s,
     * timed by a stamp in its preferences, which outlive one test (and the app's clock restarts each test).
     */
    static void allowSessionPrompt() throws Exception {
        Field prefs = CommonPrefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(CommonPrefs.getInstance(AppRunner.app()))).edit().clear().commit();
    }

    /** Signs in the seed's teacher account (a phone under "staff"): registers it on first use, logs in later. */
    static UserProfile signInTeacher(String phone) throws Exception {
        String password = "password=" + CourserUtils.hashString("secret1");
        JsonObject profile = AppRunner.call(String.format(ApiUrls.loginUrl, "test-device"), "telnum=" + phone + "&" + password);
        if (profile.get("status").getAsInt() == 13) {
            JsonObject code = AppRunner.call(String.format(ApiUrls.registerV2TelnumUrl, phone, "test-device"), null);
            profile = AppRunner.call(String.format(ApiUrls.registerV2LoginUrl, code.get("verify_code").getAsString(), "test-device"), password);
        }
        UserProfile user = new Gson().fromJson(profile, UserProfile.class);
        SignInUser.getInstance().setUserProfile(user);
        return user;
    }
}
