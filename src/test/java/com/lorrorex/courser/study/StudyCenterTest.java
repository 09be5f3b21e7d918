package com.lorrorex.courser.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Study center (I1): opening it checks the day in; a learning plan whose lessons are all watched pays its reward. */
@RunWith(RobolectricTestRunner.class)
public class StudyCenterTest {

    private static Activity open() throws Exception {
        ActivityNavigator.openStudyCenter(Robolectric.buildActivity(Activity.class).setup().get());
        return AppRunner.start(AppRunner.nextStarted());
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void openingChecksInAndAFinishedPlanPaysItsExperienceWithALevelUp() throws Exception {
        AppRunner.signIn();
        String sid = SignInUser.getInstance().getSessionId();
        // The player reports each of the plan's three lessons watched to the end.
        for (int vid = 1; vid <= 3; vid++) {
            AppRunner.call(String.format(ApiUrls.videoProgressUrl, vid, sid, 1200, 1200, 1200), null);
        }
        final Activity page = open();
        AppRunner.waitFor(() -> "10/50".equals(text(page, R.id.learningcenteractivity_grade_progeress_text)));
        assertEquals("Lv1", text(page, R.id.learningcenteractivity_first_grade_level));

        final View claim = page.findViewById(R.id.taskitemview_received_reward);
        assertEquals(View.VISIBLE, claim.getVisibility());
        claim.performClick();
        AppRunner.waitFor(() -> "10/150".equals(text(page, R.id.learningcenteractivity_grade_progeress_text)));
        assertEquals("Lv2", text(page, R.id.learningcenteractivity_first_grade_level));
        AppRunner.settle();
        assertNotNull(AppRunner.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "+10 金币"));
        assertNull(AppRunner.findText(page.getWindow().getDecorView(), "函数专题"));
    }
}
