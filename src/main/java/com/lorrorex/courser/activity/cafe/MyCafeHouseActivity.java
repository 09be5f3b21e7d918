/*
 * Hosts two tabs, my posts and my messages, in a NoScrollViewPager driven by a PageTitleBar, with
 * the head bar's right text acting as a clear-all-messages action that is visible only on the
 * message tab. Clearing asks for confirmation, sends a GET with the session id, and on success
 * resets the message fragment's list and greys out the action. SetClearEvent from EventBus
 * switches the action between enabled and disabled; the activity registers in onCreate and
 * unregisters in onDestroy. Audio played through AudioPlayerHelper is stopped when the message tab
 * is selected and when the activity pauses.
 */
package com.lorrorex.courser.activity.cafe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.shared.CommonFragmentPagerAdapter;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.SetClearEvent;
import com.lorrorex.courser.chat.AudioPlayerHelper;
import com.lorrorex.courser.fragment.cafe.MyPostFragment;
import com.lorrorex.courser.fragment.cafe.MyPostMessageFragment;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.DialogUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.shared.PageTitleBar;
import com.lorrorex.courser.view.widget.ConfirmDialog;
import com.lorrorex.courser.view.widget.NoScrollViewPager;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyCafeHouseActivity extends FragmentActivity {

    public static final int REQUEST_CODE = 1001;
    
    /**
     * Pager index of the message tab; the clear action is shown only on this index.
     */
    public static final int TAB_MESSAGE = 1;

    /**
     * Intent boolean; when true the activity opens on the message tab with the clear action
     * visible.
     */
    public static final String NEW_MSG_EXTRA = "hasNewMsg";
    
    private List<Fragment> fragments;

    private CommonFragmentPagerAdapter pagerAdapter;

    private PageTitleBar titleBar;

    private NoScrollViewPager viewPager;

    private TextView rightTextView;

    /**
     * Updated only by title clicks, not when the page is changed through the pager.
     */
    public int currentTab = 0;
    
    /**
     * Gates the clear action; set false after a successful clear or when SetClearEvent reports no
     * messages, and true when it reports messages.
     */
    private boolean clearEnabled = true;

    private boolean hasNewMessage;

    /**
     * Kept so a successful clear can call resetListView on it.
     */
    private MyPostMessageFragment messageFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycafehouse_view);
        EventBus.getDefault().register(this);
        
        hasNewMessage = getIntent().getBooleanExtra(NEW_MSG_EXTRA, false);
        
        initViews();
    }

    private void initViews() {
        HeadBar headBar = (HeadBar) findViewById(R.id.mycafehouse_header);
        rightTextView = headBar.getRightTextView();
        rightTextView.setVisibility(View.GONE);
        headBar.setOnHeadBarClickListener(new HeadBar.HeadBarClickListener() {
            @Override
            public void onHeadBarClick(HeadBar.HeadBarButton button) {
                switch (button) {
                    case Left:
                    case Back:
                        finish();
                        break;
                    case Right:
                       // The right button does nothing while clearing is disabled.
                       if (clearEnabled) {
                    	   confirmClear(); 
                       }                       
                        break;
                }
            }
        });
        titleBar = (PageTitleBar) findViewById(R.id.mycafehouse_pagetitlebar);
        viewPager = (NoScrollViewPager) findViewById(R.id.mycafehouse_viewpager);
        titleBar.setTitles(createTitles(), 0);
        titleBar.setOnTitleClickListener(new PageTitleBar.OnTitleClickListener() {

            @Override
            public void onTitleSelected(int position) {
                currentTab = position;
                Fragment currentFragment = fragments.get(position);
                // Title clicks switch pages without animation; pager page changes call selectTitle
                // in the other direction.
                viewPager.setCurrentItem(position, false);
                rightTextView.setVisibility(position == TAB_MESSAGE ? View.VISIBLE : View.GONE);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                titleBar.selectTitle(position);
                if (position == 0) {
                    CourserApplication.getAppDelegate().onEvent("MyPost");
                } else if (position == 1) {
                    // Moving to the message tab stops any audio that is still playing.
                    if (AudioPlayerHelper.getInstance().isPlaying()) {
                        AudioPlayerHelper.getInstance().finish();
                    }
                    CourserApplication.getAppDelegate().onEvent("MyMessage");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pagerAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), createFragments());
        viewPager.setAdapter(pagerAdapter);
        // Opens directly on the message tab and shows the clear action that the title bar would
        // otherwise show only after a tab click.
        if (hasNewMessage) {
            viewPager.setCurrentItem(1);
            rightTextView.setVisibility(View.VISIBLE);
        }
    }

    private void clearAllMessages() {
        String clearUrl = String.format(ApiUrls.postMsgClearSidUrl, SignInUser.getInstance().getSessionId());
        Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
            @Override
            public void onResponse(ContractBase response) {
                // Only a successful response that the common handler did not consume clears the
                // list; a non-success status shows nothing, and just network errors reach
                // onClearFailed.
                if (response == null || !CommonResponseHandler.handleCommonStatus(MyCafeHouseActivity.this, response.status, response.error_info)) {
                	if (response != null && response.isSeccuss()) {
                		onClearSucceeded();
                	}
                } 
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               onClearFailed();
            }
        };

        GsonRequest<ContractBase> req = new GsonRequest<ContractBase>(Request.Method.GET, clearUrl,
                ContractBase.class, null, listener, errorListener);
        RequestManager.add(req, this);
    }

    private void onClearFailed() {
        ToastUtil.getInstance().showToast(this, "清空失败", ToastUtil.ToastType.ERROR);
    }

    private void onClearSucceeded() {
        if (messageFragment != null) {
            messageFragment.resetListView();
        }
        // Successful clearing greys the action text and disables it until a SetClearEvent enables
        // it again.
        rightTextView.setTextColor(this.getResources().getColor(R.color.my_post_message_half_white_color));
        clearEnabled = false;
        ToastUtil.getInstance().showToast(this, "清空成功", ToastUtil.ToastType.DONE);
    }

    private List<Fragment> createFragments() {
        // The order matches createTitles: index 0 is my posts and index 1 (TAB_MESSAGE) is my
        // messages.
        fragments = new ArrayList<Fragment>();
        fragments.add(new MyPostFragment());
        messageFragment = new MyPostMessageFragment();
        fragments.add(messageFragment);
        return fragments;
    }

    private String[] createTitles() {
        return new String[]{getResources().getString(R.string.mycafehouse_my_post), getResources().getString(R.string.mycafehouse_my_message)};
    }

    public void onEvent(final SetClearEvent event) {

        if (event != null) {
            // No messages greys the text and disables clearing; any other state makes it white and
            // enables it.
            if (event.isHasNoMessage()) {
                if (rightTextView != null) {
                    rightTextView.setTextColor(this.getResources().getColor(R.color.my_post_message_half_white_color));
                }
                clearEnabled = false;
            } else {
                if (rightTextView != null) {
                    rightTextView.setTextColor(this.getResources().getColor(R.color.white));
                }
                clearEnabled = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void confirmClear() {
        CourserApplication.getAppDelegate().onEvent("MessageEmpty");
        DialogUtils.showCustomAlertDialog(this, R.string.mycafehouse_delete_all_message, 0, new ConfirmDialog.OnDialogButtonListener() {
            @Override
            public void onButtonClick(ConfirmDialog.DialogButton button) {
                switch (button) {
                    case Ok:
                        clearAllMessages();
                        break;
                }
            }
        });
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        // Audio is also stopped whenever the activity leaves the foreground, whichever tab is
        // showing.
        if (AudioPlayerHelper.getInstance().isPlaying()) {
            AudioPlayerHelper.getInstance().finish();
        }
    }
}
