/*
 * Shows the signed-in user's wallet: diamond balance, recharge and history buttons, a banner
 * carousel and a recharge tip line. The fragment registers on the EventBus in onCreate and stamps
 * its event key on the shared RechargeBannerModel, so events carrying that key reach the onEvent
 * handlers. onCreateView wires the head bar, then initViews finds the views, asks the model for
 * banners, fetches the tip with a Volley GsonRequest and sizes the banner area. refreshWallet then
 * shows the balance and whatever banners the model already holds. Carousel auto-scroll runs only
 * while there is more than one banner and is paused between onStop and onStart.
 */
package com.lorrorex.courser.fragment.mylexue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.adapter.imageadapter.BannerPagerAdapter;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.LoadBannerCompletedEvent;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.bean.SignInEvent;
import com.lorrorex.courser.bean.UserProfileEvent;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.RechargeBannerModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.contact.Banner;
import com.lorrorex.courser.model.contact.RechargeTipData;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.banner.BannerView;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.courser.view.widget.autoscrollviewpager.AutoScrollViewPager;
import com.lorrorex.courser.view.widget.viewpagerindicator.IconPageIndicator;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyWalletFragment extends BaseFragment implements View.OnClickListener {
    private HeadBar headBar;
    /**
     * Set only by the one-argument constructor; when true, onCreateView changes the head bar's
     * left button type.
     */
    private boolean backMode = false;
    private TextView diamondText;
    private View rechargeMoneyButton;
    private View historyButton;
    private AutoScrollViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    private IconPageIndicator bannerIndicator;
    /**
     * Banner list currently on screen; null until the first updateBanners call. It is compared
     * with the model's list to decide whether to rebuild, and it gates auto-scroll in onStart,
     * onStop and the RefreshDataEvent handler.
     */
    private List<Banner> banners;
    private BannerView bannerView;
    private ImageView bannerBackground;
    private View bannerPagerContainer;
    private View bannerContainer;
    private TextView rechargeTipText;

    /**
     * Left and Back both close the host activity; Menu forwards to
     * MainActivity.instance.onRefreshStarted().
     */
    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton button) {
            switch (button) {
                case Left:
                case Back:
                    getHostActivity().finish();
                    break;
                case Menu:
                    MainActivity.instance.onRefreshStarted();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fragments must have a public no-argument constructor so the framework can re-create them; an
     * instance made this way keeps backMode false.
     */
    public MyWalletFragment() {
    }

    /**
     * backMode is kept only in the field, not in the arguments bundle.
     */
    @SuppressLint("ValidFragment")
    public MyWalletFragment(boolean backMode) {
        this.backMode = backMode;
    }

    /**
     * 初始化View
     */
    private void initViews(View rootView) {
        // The views must be found here before loadBanners and refreshWallet run, because those
        // calls and the event handlers write to these fields.
        diamondText = (TextView) rootView.findViewById(R.id.recharge_money_text);
        rechargeMoneyButton = rootView.findViewById(R.id.recharge_money_btn);
        historyButton = rootView.findViewById(R.id.recharge_money_history_btn);
        rechargeMoneyButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        bannerContainer = rootView.findViewById(R.id.banner_container);
        bannerPager = (AutoScrollViewPager) rootView.findViewById(R.id.banner_view_pager);
        bannerIndicator = (IconPageIndicator) rootView.findViewById(R.id.banner_indicator);
        bannerBackground = (ImageView) rootView.findViewById(R.id.top_default_bannerbar_bg);
        bannerPagerContainer = rootView.findViewById(R.id.banner_pager_container);
        rechargeTipText = (TextView) rootView.findViewById(R.id.recharge_money_history_tip);
        // Tapping the default banner background calls loadBanners again, which retries the banner
        // load after a failure or while offline.
        bannerBackground.setOnClickListener(this);
        // This only starts a load. The banners appear later, through updateBanners in
        // refreshWallet or in the LoadBannerCompletedEvent handler.
        loadBanners();
        loadRechargeTip();
        adjustBannerHeight();
    }

    /**
     * Runs only after the tip response has passed the common status check and reported success.
     */
    private void showRechargeTip(RechargeTipData tipData) {
        rechargeTipText.setText(tipData.getRechargeTip());
    }

    private void registerEventKey() {
        // The model is a singleton, so it must carry this fragment's key before any load starts.
        // Otherwise the key check in onEvent(LoadBannerCompletedEvent) drops the results.
        RechargeBannerModel.getInstance().setEventKey(getEventKey());
    }

    /**
     * 刷新钱包余额信息
     */
    private void refreshWallet() {
        // 刷新乐钻信息
        diamondText.setText(SignInUser.getInstance().getUserWalletDiamondNum() + "");
        // 刷新广告图片
        updateBanners();
    }

    @Override
    public void onStart() {
        super.onStart();
        //用于开启某Activity下ViewPager的轮播
        if (banners != null && banners.size() > 1) {
            // A single banner is shown without looping, so scrolling resumes only when there are
            // at least two.
            bannerPager.startAutoScroll(2500);
        }
    }

    @Override
    public void onStop() {
        //用于停止某Activity下ViewPager的轮播
        if (banners != null && banners.size() > 1) {
            // Mirrors onStart so the pager does not keep scrolling while the fragment is not
            // visible.
            bannerPager.stopAutoScroll();
        }
        super.onStop();
    }

    /**
     * 按屏幕宽度根据比例计算高度
     */
    private void adjustBannerHeight() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // The banner height follows the screen width at a fixed ratio. A width of 1080 gives about
        // 330 (329.99…), and the int cast below drops the fraction rather than rounding.
        int screenWidth = wm.getDefaultDisplay().getWidth();
        float bannerHeight = screenWidth * 0.30555555F;
        // The new height is written to bannerContainer, so the pager and the default background
        // inside it scale together.
        ViewGroup.LayoutParams carouselLayout = bannerContainer.getLayoutParams();
        carouselLayout.height = (int) bannerHeight;
        bannerContainer.setLayoutParams(carouselLayout);
    }

    /**
     * 更新广告图片
     */
    private void updateBanners() {
        // The list is read from the model's current state, which may still be empty if no load has
        // finished.
        List<Banner> tempBanners = RechargeBannerModel.getInstance().getBanners();
        boolean hasChanged = false;
        // On the first call the list always counts as changed, so the views are set up even when
        // the model has nothing: a null or empty list hides the container.
        if (banners == null) {
            hasChanged = true;
            banners = tempBanners;
        } else {
            // Later calls rebuild only when CourserUtils.listsEqual reports a difference. A
            // repeated load with the same banners leaves the pager and its position as they are.
            hasChanged = !CourserUtils.listsEqual(banners, tempBanners);
        }
        if (hasChanged) {
            // Any running scroll is stopped before the adapter is swapped. The multi-banner branch
            // restarts it.
            bannerPager.stopAutoScroll();
            if (tempBanners != null && tempBanners.size() > 0) {
                bannerContainer.setVisibility(View.VISIBLE);
                bannerPagerContainer.setVisibility(View.VISIBLE);
                // A new adapter is built on every change instead of updating the old one.
                bannerAdapter = new BannerPagerAdapter(getHostActivity(), tempBanners);
                // With three banners the adapter loops, the indicator is shown and auto-scroll
                // starts. With one banner there is no loop and the indicator is hidden.
                if (tempBanners.size() > 1) {
                    bannerAdapter.setLoop(true);
                    bannerPager.setAdapter(bannerAdapter);
                    bannerIndicator.setVisibility(View.VISIBLE);
                    bannerIndicator.setViewPager(bannerPager);
                    bannerPager.setAutoScrollDurationFactor(4.0);
                    bannerPager.startAutoScroll(2500);
                } else {
                    bannerPager.setAdapter(bannerAdapter);
                    bannerIndicator.setVisibility(View.GONE);
                }
            } else {
                // INVISIBLE rather than GONE, so the height set by adjustBannerHeight stays
                // reserved in the layout.
                bannerContainer.setVisibility(View.INVISIBLE);
            }
            // The field is updated last, after the views, so the next comparison uses what is now
            // displayed.
            banners = tempBanners;
        }
    }


    private void onRechargeTipFailed() {

    }

    private void loadRechargeTip() {
        // When offline, no request is made and the tip text stays as it is in the layout.
        boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(getActivity());
        if (isNetworkAvailable) {
            // The session id of the signed-in user is formatted into the tip URL.
            String url = String.format(ApiUrls.payRechargeTipUrl, SignInUser.getInstance().getSessionId());
            Response.Listener<RechargeTipData> listener = new Response.Listener<RechargeTipData>() {
                @Override
                public void onResponse(RechargeTipData response) {
                    // The common status handler gets the response first. If it reports the status
                    // as handled, neither the tip nor the failure path runs.
                    boolean handled = false;
                    if (response != null) {
                        handled = CommonResponseHandler.handleCommonStatus(getActivity(), response.status, response.error_info);
                    }
                    if (!handled) {
                        if (response != null && response.isSeccuss()) {
                            showRechargeTip(response);
                        } else {
                            onRechargeTipFailed();
                        }
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onRechargeTipFailed();
                }
            };
            GsonRequest<RechargeTipData> tipRequest = new GsonRequest<RechargeTipData>(Request.Method.GET, url, RechargeTipData.class, null, listener, errorListener);
            // The request is queued through RequestManager, with this fragment passed as the
            // second argument.
            RequestManager.add(tipRequest, this);
        }
    }

    @Override
    protected void onRetry() {

    }

    protected String getEventKey() {
        // Every instance returns "MyWalletFragment", so events carrying that key match all
        // instances.
        return MyWalletFragment.class.getSimpleName();
    }

    /**
     * Stops the pager whatever the banner count is.
     */
    public void stopBannerScroll() {
        bannerPager.stopAutoScroll();
    }

    protected void loadBanners() {
        // The application context is used for the connectivity check. When offline or signed out
        // the call does nothing, and the banner area keeps its current state.
        boolean networkAvailable = NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext());
        if (networkAvailable && SignInUser.getInstance().isSignIn()) {
            RechargeBannerModel.getInstance().loadBannerData();
        }
    }

    @Override
    public void onClick(View v) {
        // Recharge and history each need a signed-in user and otherwise open the login screen. The
        // analytics event is sent only after a signed-in navigation.
        switch (v.getId()) {
            case R.id.top_default_bannerbar_bg:
                loadBanners();
                break;
            case R.id.recharge_money_btn:
                if (SignInUser.getInstance().isSignIn()) {
                    ActivityNavigator.openPay(getHostActivity());
                    CourserApplication.getAppDelegate().onEvent("RechargeOne");
                } else {
                    ActivityNavigator.openLoginHome(getHostActivity());
                }
                break;
            case R.id.recharge_money_history_btn:
                if (SignInUser.getInstance().isSignIn()) {
                    ActivityNavigator.openWalletHistoryLogin(getHostActivity());
                    CourserApplication.getAppDelegate().onEvent("RechargeHistory");
                } else {
                    ActivityNavigator.openLoginHome(getHostActivity());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here and is undone in onDestroy, so the handlers stay subscribed
        // for the fragment's whole life, not just while its view exists.
        EventBus.getDefault().register(this);
        registerEventKey();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_mywallet_main_fragment, container, false);
        headBar = (HeadBar) rootView.findViewById(R.id.fragment_headbar);
        headBar.setOnHeadBarClickListener(headBarListener);
        if (backMode) {
            // The listener above already treats Left the same as Back, so both close the activity.
            headBar.setLeftButtonType(1);
        }

        // initViews must come first because refreshWallet writes to the text and banner views it
        // finds.
        initViews(rootView);
        refreshWallet();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 广告条图片加载完毕后更新相关界面
     */
    public void onEvent(final LoadBannerCompletedEvent event) {
        // The key must match, which filters out banner loads started for other screens sharing the
        // model.
        if (event == null || !getEventKey().equals(event.getEventKey())) {
            return;
        }
        if (event.isSuccess) {
            boolean handled = false;
            if (event.bannerData != null) {
                // A banner response whose common status the handler takes care of is not shown.
                handled = CommonResponseHandler.handleCommonStatus(getActivity(), event.bannerData.getStatus(), event.bannerData.getErrorInfo());
            }
            if (!handled) {
                // After a successful load the default background placeholder is hidden for good.
                bannerBackground.setVisibility(View.GONE);
                // 非缓存的时候，需要更新图片信息
                if ((banners != null && banners.size() > 0 && event.type != LoadDataType.LoadFromCache) || banners == null || banners.size() <= 0) {
                    // The rebuild runs when nothing is shown yet, or when banners are shown and
                    // this result did not come from cache. For example, with three banners
                    // displayed a cache result is skipped but a network result is checked, and
                    // updateBanners still rebuilds only if the list differs.
                    updateBanners();
                }
            }
        }
    }

    public void onEvent(RefreshDataEvent event) {
        if (event != null && getEventKey().equals(event.getEventKey())) {
            // Restarts the carousel using the same more-than-one rule as onStart.
            if (banners != null && banners.size() > 1) {
                bannerPager.startAutoScroll(2500);
            }
            onRetry();
        }
    }

    /**
     * 登录成功，刷新乐钻信息
     */
    public void onEvent(SignInEvent event) {
        if (event != null) {
            // A sign-in can make banners loadable, because loadBanners requires a signed-in user.
            // The balance is shown only if the user really is signed in.
            loadBanners();
            if (SignInUser.getInstance().isSignIn()) {
                diamondText.setText(String.valueOf(SignInUser.getInstance().getUserWalletDiamondNum()));
            }
        }
    }

    /**
     * 用户信息更新后刷新乐钻数量
     */
    public void onEvent(UserProfileEvent event) {
        if (event != null) {
            // Unlike the sign-in handler, this writes the balance without checking the sign-in
            // state.
            diamondText.setText(String.valueOf(SignInUser.getInstance().getUserWalletDiamondNum()));
        }
    }

    public void onEvent(LoadDataCompletedEvent event) {
        if (event != null && !getEventKey().equals(event.getEventKey())) {
        }
    }

    /**
     * 处理网络异常情况
     */
    public void onEvent(LoadDataErrorEvent event) {
        // The error type depends on connectivity at the time the event is handled, not on the
        // cause carried by the event.
        if (event != null && getEventKey().equals(event.getEventKey())) {
            if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                showError(BaseErrorView.ErrorType.NetworkNotAvailable);
            } else {
                showError(BaseErrorView.ErrorType.Error);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // diamondText is null until onCreateView has run, so it is checked before the balance is
        // written.
        if (SignInUser.getInstance().isSignIn() && diamondText != null) {
            diamondText.setText(String.valueOf(SignInUser.getInstance().getUserWalletDiamondNum()));
        }
    }
}
