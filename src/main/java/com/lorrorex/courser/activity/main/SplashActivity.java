/*
 * Entry screen that decides where a launch goes. onCreate starts loading cached entries and
 * refreshes the online config. Until a data report gets a response, it sends one on each launch. A
 * launch carrying a Uri scheme is forwarded to that link's target, and a launch flagged as brought
 * to front just finishes. Otherwise it shows a splash image for a delay, both read from
 * CommonPrefs, then opens the welcome pages or the main screen. The welcome and audit config
 * requests run alongside the timer. Their results are stored in CommonPrefs for the next launch,
 * and a new welcome cover can replace the shown image if it arrives in time.
 */
package com.lorrorex.courser.activity.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.guide.CommonPrefs;
import com.lorrorex.courser.guide.SettingsPrefs;
import com.lorrorex.courser.model.DataReportModel;
import com.lorrorex.courser.model.contact.AuditConfig;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.EntryItem;
import com.lorrorex.courser.model.contact.WelcomeData;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.EntryCacheHelper;
import com.lorrorex.courser.util.EntryRouter;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class SplashActivity extends BaseActivity {

	private ImageView splashImage;
	private String coverUrl;

	/**
	 * Milliseconds. Used when no positive show time is stored.
	 */
	private static final int DEFAULT_SPLASH_DELAY = 800;
	private int splashDelay = DEFAULT_SPLASH_DELAY;

	private void handleWelcomeData(WelcomeData welcomeData) {
		if (welcomeData != null) {
			String coverUrl = welcomeData.getWelcomeCoverURL() == null ? "" : welcomeData.getWelcomeCoverURL();
			// The hold time is scaled by 1000: a hold time of 3 is stored as 3000 and becomes the
			// next launch's delay in milliseconds.
			CommonPrefs.getInstance(CourserApplication.getAppContext()).setSplashShowTime(welcomeData.getHoldTime() * 1000);
			CommonPrefs.getInstance(CourserApplication.getAppContext()).setSplashImageUrl(coverUrl);
			// The prefs are written before this check, so a response that arrives while the
			// activity is closing still updates the next launch. Only the image swap is skipped.
			if (this == null || isFinishing())
				return;

			// The image is reloaded only for a non-empty URL that differs from the one shown. A
			// response repeating the cached URL causes no reload.
			if (!TextUtils.isEmpty(coverUrl) && !coverUrl.equals(this.coverUrl)) {
				this.coverUrl = coverUrl;
				ImageLoaderHelper.getInstance().displayImage(splashImage, this.coverUrl, R.color.background_color);
			}

		}
	}

	private void fetchAuditConfig() {
		Response.Listener<AuditConfig> responseListener = new Response.Listener<AuditConfig>() {
			@Override
			public void onResponse(AuditConfig response) {
				handleAuditConfig(response);
			}

			public void handleAuditConfig(AuditConfig response) {
				// Only a successful config is saved, so a failed one leaves the stored config in
				// place. This request is created with a null error listener.
				if (response.isSeccuss()) {
					CommonPrefs.getInstance(getApplicationContext()).saveAuditConfig(response);
				}
			}
		};

		GsonRequest<AuditConfig> request = new GsonRequest<AuditConfig>(ApiUrls.auditConfigUrl, AuditConfig.class, responseListener, null);

		RequestManager.add(request, this);
	}

	private void scheduleNavigation() {

		CourserUtils.getChannelId(this);
		splashImage = (ImageView) findViewById(R.id.splash_imageview);
		// coverUrl holds the cached URL from prefs here, which onCreate sets before calling this
		// method.
		ImageLoaderHelper.getInstance().displayImage(splashImage, coverUrl, R.color.white);
		// The Handler is created on the main thread, so the navigation runs there after
		// splashDelay milliseconds. Both branches start the next screen, finish, then apply the
		// fade transition.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// WelcomeActivity clears this flag when its start button is tapped, so the welcome
				// pages appear on each launch until then.
				if (SettingsPrefs.getInstance(getApplicationContext()).isShowWelcome()) {
					ActivityNavigator.openWelcome(SplashActivity.this);
					finish();
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
				else {
					ActivityNavigator.openMainFirstStart(SplashActivity.this, false);
					finish();
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		}, splashDelay);
	}

	private void fetchWelcomeData() {
		Response.Listener<WelcomeData> responseListener = new Response.Listener<WelcomeData>() {
			@Override
			public void onResponse(WelcomeData response) {
				handleWelcomeResponse(response);
			}

			public void handleWelcomeResponse(WelcomeData rsp) {
				// Failures are ignored by the empty error listener below, so the splash always
				// proceeds on its timer alone.
				if (rsp != null && rsp.isSeccuss()) {
					handleWelcomeData(rsp);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};

		GsonRequest<WelcomeData> request = new GsonRequest<WelcomeData>(Request.Method.GET, ApiUrls.welcomeUrl, WelcomeData.class, null, responseListener,
				errorListener);

		RequestManager.add(request, this);
	}

	/**
	 * Back is swallowed, so the splash cannot be left before its scheduled navigation.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This runs before any branch, so link forwards and brought-to-front launches also trigger
		// it.
		EntryCacheHelper.getInstance().getEntryData();

		OnlineConfigAgent.getInstance().setDebugMode(false);
		OnlineConfigAgent.getInstance().updateOnlineConfig(this);

		// The flag is set on any response, whatever its content. An error leaves it unset, so the
		// next launch reports again.
		if (!CommonPrefs.getInstance(this).isDataReported()) {
			DataReportModel dataReportModel = new DataReportModel();
			dataReportModel.dataReport(new Response.Listener<ContractBase>() {
				@Override
				public void onResponse(ContractBase response) {
					handleContractResponse(response);
				}

				private void handleContractResponse(ContractBase rsp) {
					CommonPrefs.getInstance(SplashActivity.this).setDataReported(true);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		}


		Intent i = getIntent();
		String scheme = i.getScheme();
		Uri data = i.getData();
		if (scheme != null) {
			// Opened through a link: forward to its target instead of showing the splash
			EntryItem entryItem = new EntryItem();
			entryItem.setForward(data.toString());
			EntryRouter.openForward(this, entryItem);
			finish();
		}
		else {
			// App already running and just brought to front: skip the splash
			if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
				finish();
			}
			else {
				setContentView(R.layout.activity_splash);

				// A non-positive stored time, such as 0 when nothing was saved or the hold time
				// was 0, falls back to 800 ms.
				splashDelay = CommonPrefs.getInstance(getApplicationContext()).getSplashShowTime();
				if (splashDelay <= 0)
					splashDelay = DEFAULT_SPLASH_DELAY;
				coverUrl = CommonPrefs.getInstance(this).getSplashImageUrl();
				scheduleNavigation();

				// Fetched after navigation is scheduled so the network never delays the splash. A
				// welcome response that arrives in time may still swap the image.
				fetchWelcomeData();
				// This request runs independently. Its result only reaches CommonPrefs and does
				// not affect this launch's navigation.
				fetchAuditConfig();
			}
		}

	}
}
