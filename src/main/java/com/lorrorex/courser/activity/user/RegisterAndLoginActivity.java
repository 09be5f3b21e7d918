/*
 * Hosts the registration or login fragment chosen by FragmentFactory from the intent's user type,
 * and passes the launch options through as fragment arguments. The options are the skip tag,
 * whether to check login, and, in some cases, a phone number and a temporary session id. Activity
 * results are first offered to the social SSO handler so third-party logins can finish. The
 * hardware back key goes to the fragment unless the skip tag forbids leaving.
 */
package com.lorrorex.courser.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.fragment.shared.FragmentFactory;
import com.lorrorex.xshchkt.R;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

public class RegisterAndLoginActivity extends BaseActivity {
    private BaseFragment contentFragment;
    /**
     * Created with the login descriptor when the activity is constructed; onActivityResult asks
     * its config for an SSO handler by request code.
     */
    private UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.login");
    private int userType;

    /**
     * Values for the skipTag extra; the default of 0 matches none of them.
     */
    public static final int SKIP_TAG_FIRST = 1001;
    public static final int SKIP_TAG_TEMP_SESSION = 1002;
    public static final int SKIP_TAG_NO_BACK = 1003;

    public static final String EXTRA_PHONE_NUMBER = "phone_number";
    public static final String EXTRA_CHECK_LOGIN = "check_login";

    private int skipTag;
    private String phoneNumber;
    private boolean checkLogin = true;

    /**
     * Gives code holding this activity the type it was launched with, which defaults to 6 when the
     * extra is missing.
     */
    public int getUserType() {
        return userType;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes that have an SSO handler are forwarded; all results still reach the
        // default handling afterward.
        UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shared_contentframe);

        skipTag = getIntent().getIntExtra("skipTag", 0);
        phoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
        checkLogin = getIntent().getBooleanExtra(EXTRA_CHECK_LOGIN, true);
        userType = getIntent().getIntExtra("typeKey", 6);
        // The same userType decides which fragment is built and whether the phone number is passed
        // on.
        contentFragment = FragmentFactory.createFragment(userType);
        Bundle args = new Bundle();
        // The phone number is forwarded only for user type 1 and only when it is non-empty.
        if (!TextUtils.isEmpty(phoneNumber) && userType == 1) {
            args.putString(EXTRA_PHONE_NUMBER, phoneNumber);
        }
        // Defaults to true when the extra is absent, so the fragment checks login unless told
        // otherwise.
        args.putBoolean(EXTRA_CHECK_LOGIN, checkLogin);

        args.putInt("skipTag", skipTag);
        // The temporary session id is copied only for SKIP_TAG_TEMP_SESSION; for other tags the
        // fragment gets no such argument.
        if (skipTag == SKIP_TAG_TEMP_SESSION) {
            String tempSessionId = getIntent().getStringExtra("extra_key_temp_session_id");
            args.putString("extra_key_temp_session_id", tempSessionId);
        }
        contentFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, contentFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // SKIP_TAG_NO_BACK consumes the back key, so the screen cannot be left this way and
            // handleBackKey is not called.
            if (skipTag == SKIP_TAG_NO_BACK) {
                return true;
            } else {
                contentFragment.handleBackKey();
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
