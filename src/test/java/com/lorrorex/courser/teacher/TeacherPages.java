package com.lorrorex.courser.teacher;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.view.ActivityNavigator;


/** What the teacher-page tests share: a teacher's home opened as the app opens it, shown text, a teacher account. */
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
        ActivityNavigator.openTeacherHome(AppRunner.caller(), listed(teacherId));
        final Activity home = AppRunner.start(AppRunner.nextStarted());
        AppRunner.settle();
        return home;
    }

    static boolean shown(View root, String text) {
        TextView view = AppRunner.findText(root, text);
        return view != null;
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
