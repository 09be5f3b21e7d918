/*
 * Builds a learning plan screen from intent extras: the title and an optional ticket text fill the
 * header, the back button finishes the activity, and the content frame gets a
 * StudyCenterLiveCourseFragment for the business id passed in.
 */
package com.lorrorex.courser.activity.mylexue;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.fragment.mylexue.StudyCenterLiveCourseFragment;
import com.lorrorex.xshchkt.R;

/**
 * A learning plan: the live courses of one business (StudyCenterLiveCourseFragment) under the
 * title and ticket text the navigator passes.
 */
public class MyLearningPlanActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylexue_learningplan);
        ((TextView) findViewById(R.id.learning_plan_title))
                .setText(getIntent().getStringExtra("learning_paln_ui_title_key"));
        // The ticket view is changed only when this extra holds text; a null or empty extra leaves
        // the view as the layout defines it.
        String ticketText = getIntent().getStringExtra("learning_paln_ticket_describe_key");
        if (!TextUtils.isEmpty(ticketText)) {
            TextView ticketView = (TextView) findViewById(R.id.learning_plan_ticket_text);
            ticketView.setText(ticketText);
            ticketView.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.learning_plan_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra gives business id 0, which the fragment receives unchanged.
        int businessId = getIntent().getIntExtra("learning_paln_business_id_key", 0);
        // commitAllowingStateLoss does not throw if the activity's state was already saved, but
        // the transaction may then be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, StudyCenterLiveCourseFragment.newInstance(businessId))
                .commitAllowingStateLoss();
    }
}
