/*
 * Screen where the user enters exam province, arts or science stream and score before opening
 * volunteer recommendations. onCreate sets the layout, registers with EventBus and calls
 * initViews. initViews wires the views, fills the score from saved settings and the score cap from
 * VolunteerHelper, then restores the saved province and subject. A single click listener handles
 * back, subject choice, province choice and the final submit; province choice goes through a wheel
 * dialog whose listener updates the user, the label and the score cap. Submit validates the input,
 * stores it in SignInUser and SettingsPrefs, opens the recommendation screen and finishes.
 */
package com.lorrorex.courser.volunteer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorex.courser.bean.UserInfoChangedEvent;
import com.lorrorex.courser.guide.SettingsPrefs;
import com.lorrorex.courser.model.SchoolDataProvider;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.shared.LeftRightView;
import com.lorrorex.courser.view.widget.CustomeWheelView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EntryVolunteerActivity extends Activity {
    /**
     * Id of the most recent view passed to clickListener, including the simulated click from
     * restoreSelections.
     */
    private int lastClickedId;

    private ImageView collegeSelectView;

    private TextView maxScoreView;

    private LeftRightView provinceView;

    private MyScoreAdjustView scoreView;

    /**
     * 1 for arts, 2 for science; set only through selectSubject.
     */
    private int subjectType;

    private List<String> subjectNames;

    /**
     * Loaded fresh on each province-row click and null until the first such click, which the wheel
     * listener checks for.
     */
    private List<String> provinces;

    private String selectedProvince;

    /**
     * Holds the value from VolunteerHelper.getScoreLineForProvince, which becomes the new maximum
     * score.
     */
    private int provinceCode;

    private void initViews() {
        provinceView = (LeftRightView) findViewById(R.id.guide_1_exam_region);
        collegeSelectView = (ImageView) findViewById(R.id.guide_1_select_college);
        maxScoreView = (TextView) findViewById(R.id.max_score_view);
        scoreView = (MyScoreAdjustView) findViewById(R.id.my_score_view);
        // The cap starts at the user's current score line; picking a province later replaces it.
        setMaxScore(VolunteerHelper.getUserScoreLine());

        scoreView.setCurrentValue(SettingsPrefs.getInstance(getApplicationContext())
                .getWakeUpScore());// 初始化为上一次保存的分数
        scoreView.setOnClickScoreViewListener(new MyScoreAdjustView.OnClickScoreViewListener() {

            @Override
            public void onScoreViewClick() {
                // Tapping the score opens a two-choice dialog seeded with the score line and the
                // signed-in user's score.
                DialogUtils.showTwoChoiceDialog(EntryVolunteerActivity.this,
                        VolunteerHelper.getUserScoreLine(), SignInUser.getInstance().getUserScore(), false, false);
            }
        });

        findViewById(R.id.art_container).setOnClickListener(clickListener);
        findViewById(R.id.science_container).setOnClickListener(clickListener);
        collegeSelectView.setOnClickListener(clickListener);
        provinceView.setOnClickListener(clickListener);
        findViewById(R.id.volunteer_back_layout).setOnClickListener(clickListener);
        findViewById(R.id.volunteer_back).setOnClickListener(clickListener);

        // Runs last because restoreSelections may fire a click that relies on clickListener
        // already being attached to the science container.
        restoreSelections();
    }

    // 选择文理科
    private void selectSubject(int subject) {
        // Both icons and both container selected states are refreshed, so for 1 or 2 exactly one
        // shows as chosen; any other value clears both.
        subjectType = subject;
        // 选择文科
        ImageView artSelectImage = (ImageView) findViewById(R.id.art_select);
        artSelectImage.setImageResource(subjectType == 1 ? R.drawable.guide_select
                : R.drawable.guide_select_unchooseen);
        // 选择理科
        ImageView scienceSelectImage = (ImageView) findViewById(R.id.science_select);
        scienceSelectImage.setImageResource(subjectType == 2 ? R.drawable.guide_select
                : R.drawable.guide_select_unchooseen);

        findViewById(R.id.art_container).setSelected(subjectType == 1);
        findViewById(R.id.science_container).setSelected(subjectType == 2);

        // The choice goes to the signed-in user at once, while SettingsPrefs is only written on
        // submit.
        SignInUser.getInstance().setUserSubject(subjectType);
    }

    private void restoreSelections() {
        // 更新省份
        String province = SettingsPrefs.getInstance(getApplicationContext()).getWakeUpProvince();
        // A missing or empty saved province falls back to 北京市 as the displayed text.
        if (province != null && !province.equals("")) {
            provinceView.setRightText(province);
        } else {
            provinceView.setRightText("北京市");
        }
        // 更新文理科
        int subject = SettingsPrefs.getInstance(getApplicationContext()).getWakeUpSubject();
        switch (subject) {
            case 1:
                selectSubject(1);
                break;
            case 2:
                selectSubject(2);
                break;
            default:
                // With no saved 1 or 2, science is chosen by simulating a click, which routes
                // through clickListener to selectSubject(2) and also records lastClickedId.
                findViewById(R.id.science_container).performClick();
                break;
        }
    }

    private void setMaxScore(int maxScore) {
        // For example, 750 shows as 750分 and becomes the score view's maximum.
        maxScoreView.setText(maxScore + "分");
        scoreView.setMaxValue(maxScore);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            lastClickedId = v.getId();
            switch (v.getId()) {
                case R.id.volunteer_back_layout:
                case R.id.volunteer_back:
                    finish();
                    break;
                case R.id.science_container:
                    selectSubject(2);
                    break;
                case R.id.art_container:
                    selectSubject(1);
                    break;
                case R.id.guide_1_exam_region:
                    provinces = SchoolDataProvider.getInstance()
                                    .loadProvinces(EntryVolunteerActivity.this);
                    // indexOf returns -1 when the user's province is not in the list, and that
                    // value is passed on as the wheel's start position.
                    int selectlocation = provinces.indexOf(SignInUser
                            .getInstance().getUserProvince());
                    DialogUtils.showWheelDialog(EntryVolunteerActivity.this,
                            provinces, selectlocation, provinceWheelListener);
                    break;
                case R.id.guide_1_select_college:
                    // Submit is refused while the score is negative, or while the province row
                    // still shows the locating or click-to-set placeholder text; only after both
                    // checks pass is the input saved.
                    if (scoreView.getCurrentValue() < 0) {
                        DialogUtils.showCustomAlertWithOptionalShow(EntryVolunteerActivity.this, "",
                                getString(R.string.please_fill_personal_info), null, true);
                    } else if (getResources().getString(R.string.location_request_start)
                            .equals(provinceView.getRightText().toString())
                            || getResources()
                            .getString(R.string.click_setting_area)
                            .equals(provinceView.getRightText().toString())) {
                        DialogUtils.showCustomAlertWithOptionalShow(EntryVolunteerActivity.this, "",
                                getString(R.string.please_select_area), null, true);
                    } else {
                        // The province is taken from the row's displayed text, so a restored
                        // default such as 北京市 is submitted even if the wheel was never used.
                        SignInUser.getInstance().setUserProvince(
                                provinceView.getRightText().toString());
                        ActivityNavigator.openRecommendVolunteer(EntryVolunteerActivity.this);
                        // initViews and restoreSelections read these saved values back the next
                        // time this screen opens; the first-wake-up and welcome flags are cleared.
                        SettingsPrefs.getInstance(getApplicationContext()).setFirstWakeUp(false);
                        SettingsPrefs.getInstance(getApplicationContext())
                                .setWakeUpScore(scoreView.getCurrentValue());
                        SettingsPrefs.getInstance(getApplicationContext()).setWakeUpProvince(
                                provinceView.getRightText().toString());
                        SettingsPrefs.getInstance(getApplicationContext()).setWakeUpSubject(
                                subjectType);
                        SettingsPrefs.getInstance(getApplicationContext()).setShowWelcome(false);
                        finish();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    private CustomeWheelView.WheelListener provinceWheelListener = new CustomeWheelView.WheelListener() {

        @Override
        public void onWheelAction(CustomeWheelView whellView, CustomeWheelView.WheelResult result) {
            new HashMap<String, String>();
            switch (result) {
                case Ok:
                    int index = whellView.getCurrentItem();
                    // Guards against a result that arrives before the province list has loaded, or
                    // an item index past its end, such as index 3 with a list of 3 entries; either
                    // way nothing changes.
                    if (provinces == null || provinces.size() <= index) {
                        break;
                    }
                    selectedProvince = provinces.get(index);
                    provinceCode = VolunteerHelper.getScoreLineForProvince(selectedProvince);

                    // Unlike submit, choosing here updates SignInUser right away and replaces the
                    // score cap with the province's score line.
                    SignInUser.getInstance().setUserProvince(selectedProvince);
                    provinceView.setRightTextClearIcon(selectedProvince);
                    provinceView.setRightTextColor(getResources().getColor(
                            R.color.welcome_rightview_text_color));
                    setMaxScore(provinceCode);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subjectNames = new ArrayList<String>();
        subjectNames.add(getResources().getString(R.string.account_subjects_arts));
        subjectNames.add(getResources().getString(R.string.account_subjects_science));

        setContentView(R.layout.activity_entry_volunteer);
        // Paired with the unregister in onDestroy, so onEvent receives events for the life of the
        // activity.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(UserInfoChangedEvent event){
        // Events flagged isRecVolunteer are ignored; all others must carry a decimal integer
        // string, since Integer.parseInt throws on anything else.
        if(event!=null&&!event.isRecVolunteer){
            scoreView.setCurrentValue(Integer.parseInt(event.value));
        }
    }
}
