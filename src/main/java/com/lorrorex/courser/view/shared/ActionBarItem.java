/*
 * Runs a two-state action as one GET request. A click sends url while unselected or selectedUrl
 * while selected, and a successful reply flips the selected flag. Before the request, the click
 * checks the network and sign-in, then disables the item and shows the target state's icon and
 * text at once. On failure, refresh puts back the current state; on success, the new look stays.
 * setupItemFull and its shorter forms store icons, texts and flags, configure sets the state and
 * urls and redraws, and an ActionItemListener hears start, toggle and failure.
 */
package com.lorrorex.courser.view.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import org.apache.http.util.TextUtils;

/**
 * 视频的操作条目。包含的交互：点击、toggle操作（根据当前操作流程的状态）、请求开始、请求成功、请求失败。
 */
public class ActionBarItem extends RelativeLayout {

    /**
     * 条目的图标。
     */
    private ImageView iconView;

    /**
     * 条目的提示文本。
     */
    private TextView tipView;

    /**
     * 是否是操作成功的状态。收藏成功等。
     */
    private boolean selected;

    /**
     * 普通状态的条目图标。未收藏等。
     */
    private int normalIcon;

    /**
     * 操作成功后状态的图标。已收藏等。
     */
    private int selectedIcon;

    /**
     * 普通状态的文本。未收藏等。
     */
    private int normalText;

    /**
     * 操作成功后状态的文本。已收藏等。
     */
    private int selectedText;

    /**
     * 普通状态点击时的操作。
     */
    private String url;

    /**
     * 操作成功状态点击时的操作。
     */
    private String selectedUrl;

    /**
     * 是否能重复点击。
     */
    private boolean clickable = true;

    /**
     * 是否显示操作时的动画。
     */
    private boolean animated = false;

    /**
     * 动作的回调接口。
     */
    private ActionItemListener listener;

    public ActionBarItem(Context context) {
        super(context);
    }

    public ActionBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 刷新条目的状态。
     */
    private void refresh() {
        // Also re-enables the item, so both configure and a failed request leave it clickable.
        setEnabled(true);

        if (!selected) {
            iconView.setImageResource(normalIcon);
            tipView.setText(normalText);
        } else {
            iconView.setImageResource(selectedIcon);
            tipView.setText(selectedText);
        }
    }

    /**
     * 绑定界面的view对象。
     * @param context
     */
    private void bindViews(Context context) {
        iconView = (ImageView)this.findViewById(R.id.actionbar_icon);
        tipView = (TextView)this.findViewById(R.id.actionbar_tip);

        // A later setOnClickListener on this item replaces this handler. That is how ActionBar's
        // download, share and evaluate items bypass the request logic.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With clickable false, only the unselected state reacts, so the action is
                // one-way. For example, clickable false with selected true ignores the click. With
                // clickable true, both directions send a request.
                if (clickable || !selected) {
                    if (!NetworkUtil.isNetworkAvailable(getContext())) {
                        ToastUtil.getInstance().showToast(getContext(), R.string.no_internet_available);
                        return;
                    }

                    //用户未登录则打开登录页面。
                    if (!SignInUser.getInstance().isSignIn()) {
                        ActivityNavigator.openLoginHome(getContext());
                        return;
                    }

                    // Disabling before the request blocks further clicks until a reply, or an
                    // empty url, re-enables the item.
                    setEnabled(false);
                    requestAction();
                }
            }
        });

    }

    /**
     * 根据设置的url请求操作接口。
     */
    private void requestAction() {
        // Unselected sends url and selected sends selectedUrl. A null or empty choice just
        // re-enables and stops. This happens, for example, when selected after setUrl, which
        // leaves selectedUrl null.
        String url = !selected ? this.url : this.selectedUrl;

        if (TextUtils.isEmpty(url)) {
            setEnabled(true);
            return;
        }

        // Shows the opposite state's look before any reply. onRequestSuccess keeps it by flipping
        // selected, while onRequestFailed calls refresh to restore the current state.
        if (selected) {
            iconView.setImageResource(normalIcon);
            tipView.setText(normalText);
        } else {
            iconView.setImageResource(selectedIcon);
            tipView.setText(selectedText);
        }

        Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
            @Override
            public void onResponse(ContractBase contract) {
                // Success or failure runs when the contract is null or handleCommonStatus
                // returns false. A null contract counts as failure, and so does a common status.
                if (contract == null || !CommonResponseHandler.handleCommonStatus(getContext(),
                        contract.status, contract.error_info)) {
                    // Within this branch, only a non-null contract whose isSeccuss returns true
                    // counts as success.
                    if (contract != null && contract.isSeccuss()) {
                        onRequestSuccess();
                    } else {
                        onRequestFailed();
                    }
                } else {
                    onRequestFailed();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Rolls the state back first, then shows a toast built from the Volley error.
                onRequestFailed();
                ToastUtil.getInstance().showToast(getContext(),
                        ErrorMessages.getNoNetworkMessage(error, getContext()), ToastUtil.ToastType.ERROR);
            }
        };

        RequestManager.add(new GsonRequest<ContractBase>(Request.Method.GET, url,
                ContractBase.class, null, listener, errorListener), this);

        //播放动画。
        if (animated) {
            // The animation and onRequestStarted run only after a request was actually queued,
            // never on the empty-url path.
            iconView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.action_zoom_anim));
        }

        //通知请求开始。
        if (this.listener != null)
            this.listener.onRequestStarted();
    }

    /**
     * 请求失败的处理。刷新界面，通知监听器。
     */
    private void onRequestFailed() {
        setEnabled(true);
        refresh();

        if (listener != null)
            listener.onRequestFailed();
    }

    /**
     * 请求成功的处理，切换状态，通知监听器。
     */
    private void onRequestSuccess() {
        setEnabled(true);
        // No redraw is needed because requestAction already shows the new state's icon and text.
        selected = !selected;

        if (listener != null)
            listener.onToggled();
    }

    /**
     * 设置普通、操作成功后的icon状态，不可重复操作，不播放动画。
     * @param normalIcon 普通的icon。
     * @param selectedIcon 操作后的icon状态。
     * @param normalText 普通的文字。
     */
    public void setupItem(int normalIcon, int selectedIcon, int normalText) {
        // Same text for both states, no toggling back, no animation.
        setupItemWithFlag(normalIcon, selectedIcon, normalText, false);
    }

    /**
     * 设置普通、操作成功后的icon状态。
     * @param normalIcon 普通的icon。
     * @param selectedIcon 操作后的icon状态。
     * @param normalText 普通的文字。
     * @param selectedText 操作后的icon文字。
     * @param clickable 是否能重复操作。
     * @param animated 是否播放动画。
     */
    public void setupItemFull(int normalIcon, int selectedIcon, int normalText,
                              int selectedText, boolean clickable, boolean animated) {
        // Only stores the values. Nothing is redrawn until configure runs.
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
        this.normalText = normalText;
        this.selectedText = selectedText;
        this.clickable = clickable;
        this.animated = animated;
    }

    /**
     * 设置条目，两种状态使用同一文字，不可重复操作。
     * @param normalIcon
     * @param selectedIcon
     * @param normalText
     * @param animated 是否播放动画。
     */
    public void setupItemWithFlag(int normalIcon, int selectedIcon, int normalText, boolean animated) {
        // Passes normalText as both texts and clickable false.
        setupItemFull(normalIcon, selectedIcon, normalText, normalText, false, animated);
    }

    public void setUrl(boolean selected, String url) {
        configure(selected, url, null);
    }

    /**
     * 配置条目的参数。
     * @param selected
     * @param url
     * @param selectedUrl
     */
    public void configure(boolean selected, String url, String selectedUrl) {
        // Must run after inflation, since refresh writes to the bound icon and text views.
        this.selected = selected;
        this.url = url;
        this.selectedUrl = selectedUrl;

        refresh();
    }

    /**
     * 获取条目的icon对象。
     * @return
     */
    public ImageView getActionItemIconView() {
        return iconView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The icon and tip children exist only after inflation, so binding happens here.
        bindViews(getContext());
    }

    /**
     * 设置条目的图标。
     * @param icon
     */
    public void setActionItemIcon(int icon) {
        // Sets the icon without touching selected. A later configure or failed request puts the
        // state icon back.
        iconView.setImageResource(icon);
    }

    /**
     * 设置条目的提示文本。
     * @param text
     */
    public void setActionItemText(int text) {
        tipView.setText(text);
    }

    /**
     * 设置操作监听器。
     * @param listener
     */
    public void setOnActionListener(ActionItemListener listener) {
        this.listener = listener;
    }

    /**
     * 条目的操作状态监听接口。
     */
    public interface ActionItemListener {
        /**
         * 请求开始回调。
         */
        void onRequestStarted();
        /**
         * 请求成功、状态切换的回调。
         */
        void onToggled();
        /**
         * 请求失败的回调。
         */
        void onRequestFailed();
    }

}
