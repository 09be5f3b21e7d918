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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.main.SplashActivity;
import com.lorrorex.courser.guide.ApiConfig;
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
 * The skipVolunteer link opens the score entry on a first wake-up, which takes province, track
 * and score and opens the recommendation; later links open the recommendation at once. It shows what
 * the college service (the backend stand-in) works out from the saved score, province and track.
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
        int zhejiang = SchoolDataProvider.getInstance().loadProvinces(entry).indexOf("浙江");
        ((AbstractWheel) wheel.findViewById(R.id.customer_wheel)).setCurrentItem(zhejiang);
        wheel.findViewById(R.id.customer_wheel_ok_tv).performClick();
        assertEquals("810分", ((TextView) entry.findViewById(R.id.max_score_view)).getText().toString());
        entry.findViewById(R.id.art_container).performClick();
        entry.findViewById(R.id.science_container).performClick();
        entry.findViewById(R.id.my_score_view).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.score_input)).setText("612");
        AppRunner.settle();

        entry.findViewById(R.id.guide_1_select_college).performClick();
        Intent next = AppRunner.nextStarted();
        assertEquals(RecommendVolunteerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(612, prefs.getWakeUpScore());
        assertEquals("浙江", prefs.getWakeUpProvince());
        assertEquals(2, prefs.getWakeUpSubject());
        assertFalse(prefs.isFirstWakeUp());
        Activity recommend = AppRunner.start(next);
        GsonRequest<?> request = RecommentDetailModel.getInstance(AppRunner.app()).gsonRequest;
        assertEquals(ApiConfig.COLLEGE_URL + "college/suggest_summary?score=612&province=" + Uri.encode("浙江") + "&subject=2", request.getUrl());
        assertEquals("Zhiyuan", request.getHeaders().get("client"));
        // rank, year, 一本/二本/三本 lines, then 冲/稳/保 as colleges / admission chance
        assertEquals("12726 2015 605 468 335 3 / 30% 3 / 65% 2 / 97%", shown(recommend));
    }

    @Test
    public void laterLinkOpensTheRecommendation() throws Exception {
        SettingsPrefs prefs = SettingsPrefs.getInstance(AppRunner.app());
        prefs.setFirstWakeUp(false);
        prefs.setWakeUpProvince("浙江");
        prefs.setWakeUpSubject(2);
        prefs.setWakeUpScore(480);
        Activity recommend = link();
        assertEquals(RecommendVolunteerActivity.class, recommend.getClass());
        // a lower score: only the 二本 and 三本 colleges near it, and a lower rank
        assertEquals("64170 2015 605 468 335 1 / 30% 2 / 64% 1 / 99%", shown(recommend));
    }

    /** Opens the skipVolunteer link as another app hands it to the splash screen; the screen it leads to. */
    private static Activity link() throws Exception {
        AppRunner.start(new Intent(Intent.ACTION_VIEW, Uri.parse("lexuegaokao://skipVolunteer")).setClass(AppRunner.app(), SplashActivity.class));
        return AppRunner.start(AppRunner.nextStarted());
    }

    /** The recommendation once it has loaded, its values in screen order. */
    private static String shown(Activity recommend) throws Exception {
        AppRunner.waitFor(() -> recommend.findViewById(R.id.recommend_content).getVisibility() == View.VISIBLE);
        StringBuilder values = new StringBuilder();
        for (int id : new int[]{R.id.recommend_expect_rank, R.id.recommend_line_year, R.id.recommend_yiben_line, R.id.recommend_erben_line,
                R.id.recommend_sanben_line, R.id.recommend_high_risk, R.id.recommend_mid_risk, R.id.recommend_low_risk}) {
            values.append(values.length() == 0 ? "" : " ").append(((TextView) recommend.findViewById(id)).getText());
        }
        return values.toString();
    }
}
