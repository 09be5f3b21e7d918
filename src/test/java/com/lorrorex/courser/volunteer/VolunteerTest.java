package com.lorrorex.courser.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.main.SplashActivity;
import com.lorrorex.courser.guide.SettingsPrefs;
import com.lorrorex.courser.model.RecommentDetailModel;
import com.lorrorex.courser.model.SchoolDataProvider;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.view.widget.spinnerwheel.AbstractWheel;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * K1: the skipVolunteer link opens the score entry on a first wake-up, which takes province, track
 * and score and opens the recommendation; later links open the recommendation at once. The college
 * API host is outside this machine: the test stops at the request the recommendation sends.
 */
@RunWith(RobolectricTestRunner.class)
public class VolunteerTest {

    @Test
    public void firstLinkTakesScoreProvinceAndTrack() throws Exception {
        SettingsPrefs prefs = SettingsPrefs.getInstance(AppRunner.app());
        prefs.setFirstWakeUp(true);
        Activity entry = link();
        assertEquals(EntryVolunteerActivity.class, entry.getClass());

        entry.findViewById(R.id.guide_1_select_college).performClick();
        assertTrue("no score yet", AppRunner.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                entry.getString(R.string.please_fill_personal_info)) != null);
        assertNull(shadowOf(AppRunner.app()).peekNextStartedActivity());

        entry.findViewById(R.id.guide_1_exam_region).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        int jiangsu = SchoolDataProvider.getInstance().loadProvinces(entry).indexOf("江苏");
        ((AbstractWheel) wheel.findViewById(R.id.customer_wheel)).setCurrentItem(jiangsu);
        wheel.findViewById(R.id.customer_wheel_ok_tv).performClick();
        assertEquals("480分", ((TextView) entry.findViewById(R.id.max_score_view)).getText().toString());
        entry.findViewById(R.id.art_container).performClick();
        entry.findViewById(R.id.my_score_view).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.score_input)).setText("450");
        AppRunner.settle();

        entry.findViewById(R.id.guide_1_select_college).performClick();
        Intent next = AppRunner.nextStarted();
        assertEquals(RecommendVolunteerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(450, prefs.getWakeUpScore());
        assertEquals("江苏", prefs.getWakeUpProvince());
        assertEquals(1, prefs.getWakeUpSubject());
        assertFalse(prefs.isFirstWakeUp());
        AppRunner.start(next);
        GsonRequest<?> request = RecommentDetailModel.getInstance(AppRunner.app()).gsonRequest;
        assertEquals("http://college-api.example/college/suggest_summary?score=450&province=" + Uri.encode("江苏") + "&subject=1", request.getUrl());
        assertEquals("Zhiyuan", request.getHeaders().get("client"));
    }

    @Test
    public void laterLinkOpensTheRecommendation() throws Exception {
        SettingsPrefs.getInstance(AppRunner.app()).setFirstWakeUp(false);
        AppRunner.start(new Intent(Intent.ACTION_VIEW, Uri.parse("lexuegaokao://skipVolunteer")).setClass(AppRunner.app(), SplashActivity.class));
        assertEquals(RecommendVolunteerActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
    }

    /** Opens the skipVolunteer link as another app hands it to the splash screen; the screen it leads to. */
    private static Activity link() throws Exception {
        AppRunner.start(new Intent(Intent.ACTION_VIEW, Uri.parse("lexuegaokao://skipVolunteer")).setClass(AppRunner.app(), SplashActivity.class));
        return AppRunner.start(AppRunner.nextStarted());
    }
}
