/*
 * Walks the registration guide's three pages against the server, plus the supply-info screen's sex
 * wheel. The first test fills page one, waits for page two before checking what the server saved,
 * picks grade and track, waits for page three, then picks three subjects; next stays disabled
 * until all three are chosen and then starts the main screen on "me". The second test shows a
 * taken nickname keeps page one with a suggestion. Page changes are awaited because each next
 * press saves to the server first.
 */
package com.lorrorex.courser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.activity.user.RegisterSupplyInfoActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.spinnerwheel.AbstractWheel;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Complete the profile after registering: three guide pages save nickname, sex and province, grade and track, three subjects, then the "me" page opens. */
@RunWith(RobolectricTestRunner.class)
public class RegisterGuideTest {

    /**
     * Opens the guide through the navigator and starts the activity it asked for.
     */
    private static Activity openGuide() throws Exception {
        ActivityNavigator.openRegisterGuide(AppRunner.caller());
        return AppRunner.start(AppRunner.nextStarted());
    }

    @Test
    public void threePagesSaveTheProfileThenOpenMe() throws Exception {
        UserProfile user = AppRunner.signIn();
        final Activity guide = openGuide();
        ((EditText) guide.findViewById(R.id.guide_nickname_edit)).setText("新同学" + user.user_id.substring(user.user_id.length() - 4));
        // The female choice is saved as sex 1, checked after page two appears.
        guide.findViewById(R.id.guide_sex_female).performClick();
        View region = guide.findViewById(R.id.guide_region_container);
        assertTrue(region.isShown());
        region.performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((AbstractWheel) wheel.findViewById(R.id.customer_wheel)).setCurrentItem(2);
        wheel.findViewById(R.id.customer_wheel_ok_tv).performClick();
        assertEquals("上海", ((TextView) guide.findViewById(R.id.guide_region_text)).getText().toString());
        guide.findViewById(R.id.guide_next_btn).performClick();
        // Page two appears only after page one's save, so the server check below reads the saved
        // values.
        AppRunner.waitFor(() -> guide.findViewById(R.id.guide_page_two).getVisibility() == View.VISIBLE);
        JsonObject saved = AppRunner.call(String.format(ApiUrls.profileUrl, user.session_id), null);
        assertEquals(SignInUser.getInstance().getUserName(), saved.get("name").getAsString());
        assertEquals(1, saved.get("sex").getAsInt());
        assertEquals("上海", saved.get("province").getAsString());

        // These two choices are saved as grade 11 and subject 2, checked at the end.
        guide.findViewById(R.id.guide_grade_two).performClick();
        guide.findViewById(R.id.guide_subject_science).performClick();
        guide.findViewById(R.id.guide_next_btn).performClick();
        AppRunner.waitFor(() -> guide.findViewById(R.id.guide_page_three).getVisibility() == View.VISIBLE);

        GridView subjects = (GridView) guide.findViewById(R.id.guide_subject_select);
        // Lets the grid lay out its cells so getChildAt returns views for the clicks below.
        AppRunner.idle();
        // Next is disabled before each of the three picks; the first three cells end up saved as
        // "5,1,6".
        for (int i = 0; i < 3; i++) {
            assertFalse(guide.findViewById(R.id.guide_next_btn).isEnabled());
            subjects.performItemClick(subjects.getChildAt(i), i, i);
        }
        guide.findViewById(R.id.guide_next_btn).performClick();
        // The finished guide starts MainActivity with forward "extra_me" rather than a screen of
        // its own.
        Intent main = AppRunner.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("extra_me", main.getStringExtra("forward"));

        saved = AppRunner.call(String.format(ApiUrls.profileUrl, user.session_id), null);
        assertEquals(11, saved.get("grade").getAsInt());
        assertEquals(2, saved.get("subject").getAsInt());
        assertEquals("5,1,6", saved.get("three_subjects").getAsString());
    }

    @Test
    public void takenNicknameStaysOnPageOneWithTheServersSuggestion() throws Exception {
        UserProfile other = AppRunner.signIn();
        // A second signIn makes another account the signed-in one, so other's name is taken.
        AppRunner.signIn();
        final Activity guide = openGuide();
        final EditText nickname = (EditText) guide.findViewById(R.id.guide_nickname_edit);
        nickname.setText(other.name);
        guide.findViewById(R.id.guide_next_btn).performClick();
        AppRunner.waitFor(() -> "昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the field holds a different name and the suggestion tip shows; next is
        // enabled again for retrying.
        assertFalse(nickname.getText().toString().equals(other.name));
        assertTrue(guide.findViewById(R.id.guide_next_btn).isEnabled());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_nickname_suggest_tip).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_page_one).getVisibility());
    }

    @Test
    public void supplyInfoSavesTheSexChosenOnTheWheel() throws Exception {
        UserProfile user = AppRunner.signIn();
        // Supply info is started directly by class, without the navigator.
        final Activity supply = AppRunner.start(new Intent(AppRunner.app(), RegisterSupplyInfoActivity.class));
        supply.findViewById(R.id.register_supply_user_gender).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((AbstractWheel) wheel.findViewById(R.id.customer_wheel)).setCurrentItem(1);
        wheel.findViewById(R.id.customer_wheel_ok_tv).performClick();
        AppRunner.tap(supply.getWindow().getDecorView(), "完成");
        AppRunner.waitFor(supply::isFinishing);
        // Wheel index 1 is saved as sex 1 once the screen finishes.
        assertEquals(1, AppRunner.call(String.format(ApiUrls.profileUrl, user.session_id), null).get("sex").getAsInt());
    }
}
