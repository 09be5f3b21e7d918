/*
 * Requests the recommendation summary from RecommentDetailModel and fills the screen's fields when
 * the matching event arrives on the default EventBus. The activity registers with the bus before
 * the first load and unregisters in onDestroy. Requests and their events are paired by EVENT_KEY.
 * The status text serves as a loading label and, after a failure, as a retry button.
 */
package com.lorrorex.courser.volunteer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrorex.courser.bean.RecommendBrief;
import com.lorrorex.courser.model.RecommentDetailModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

/**
 * Shows the recommendation summary (RecommentDetailModel) for the score, province and subject
 * that EntryVolunteerActivity saved in SettingsPrefs.
 */
public class RecommendVolunteerActivity extends Activity {

    /**
     * Passed to loadData and compared on each event, so results requested under other keys are
     * ignored.
     */
    private static final String EVENT_KEY = RecommendVolunteerActivity.class.getSimpleName();

    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_recommend);
        statusText = (TextView) findViewById(R.id.recommend_status_text);
        findViewById(R.id.recommend_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        // Registered before the first load so its result cannot arrive before this activity
        // listens.
        EventBus.getDefault().register(this);
        load();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void load() {
        statusText.setText("加载中…");
        // Not clickable while loading, so taps cannot start a second request.
        statusText.setClickable(false);
        RecommentDetailModel.getInstance(this).loadData(EVENT_KEY, true);
    }

    public void onEvent(LoadDataCompletedEvent event) {
        // An event with this key but other data is ignored as well.
        if (!EVENT_KEY.equals(event.getEventKey()) || !(event.getData() instanceof RecommendBrief)) {
            return;
        }
        RecommendBrief brief = (RecommendBrief) event.getData();
        // A summary that reports failure shows the same retry state as a load error.
        if (!brief.isSeccuss()) {
            showError();
            return;
        }
        setValue(R.id.recommend_expect_rank, String.valueOf(brief.expect_rank));
        setValue(R.id.recommend_line_year, String.valueOf(brief.line_year));
        setValue(R.id.recommend_yiben_line, String.valueOf(brief.yiben_line));
        setValue(R.id.recommend_erben_line, String.valueOf(brief.erben_line));
        setValue(R.id.recommend_sanben_line, String.valueOf(brief.sanben_line));
        // A count of 12 with possibility 35 reads "12 / 35%".
        setValue(R.id.recommend_high_risk, brief.high_risk_count + " / " + brief.high_risk_possibility + "%");
        setValue(R.id.recommend_mid_risk, brief.mid_risk_count + " / " + brief.mid_risk_possibility + "%");
        setValue(R.id.recommend_low_risk, brief.low_risk_count + " / " + brief.low_risk_possibility + "%");
        // Once the content is shown, the status text, and with it the retry, is hidden.
        statusText.setVisibility(View.GONE);
        findViewById(R.id.recommend_content).setVisibility(View.VISIBLE);
    }

    public void onEvent(LoadDataErrorEvent event) {
        if (EVENT_KEY.equals(event.getEventKey())) {
            showError();
        }
    }

    private void showError() {
        statusText.setText("加载失败，点击重试");
        // Clickable again, so a tap calls load for another try.
        statusText.setClickable(true);
    }

    private void setValue(int id, String value) {
        ((TextView) findViewById(id)).setText(value);
    }
}
