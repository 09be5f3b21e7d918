/*
 * Shows the signed-in user's coin balance from `SignInUser`. The balance is refreshed on every
 * resume and whenever a `UserProfileEvent` is posted, for example after a profile edit succeeds.
 * The get-wealth button opens the task screen, and the head-bar case closes this screen. The
 * `EventBus` registration made in `onCreate` is removed in `onDestroy`.
 */
package com.lorrorex.courser.activity.mylexue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.bean.UserProfileEvent;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

public class MyWealthActivity extends BaseActivity implements View.OnClickListener {

    private TextView wealthText;

    private View getWealthButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headbar_left_btn_container:
                finish();
                break;
            case R.id.mywealth_wealth_get_wealth_btn:
                ActivityNavigator.openMyTaskLogin(MyWealthActivity.this);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mylexue_wealthactivity);
        wealthText = (TextView) findViewById(R.id.mywealth_wealth_num);
        getWealthButton = findViewById(R.id.mywealth_wealth_get_wealth_btn);
        getWealthButton.setOnClickListener(this);
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(UserProfileEvent event) {
        // Runs on each `UserProfileEvent` while registered, rereading the balance rather than
        // taking it from the event.
        wealthText.setText(String.valueOf(SignInUser.getInstance().getUserCoinGold()));
    }

    @Override
    protected void onResume() {
        wealthText.setText(String.valueOf(SignInUser.getInstance().getUserCoinGold()));
        super.onResume();
    }

}
