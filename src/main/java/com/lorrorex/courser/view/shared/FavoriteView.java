/*
 * An ImageView that toggles a favorite with a GET request, with a watched requirement, a zoom
 * animation and a request-started callback. Callers set icons and texts with setFavoriteData or
 * setFavoriteIcons, then state and URLs with setFavoriteState or setFavoriteUrl. A click, or a
 * direct call to handleFavoriteClick, checks in order the clickable gate, network, sign-in and
 * hasWatched, then disables the view and sends the request. The image shows the target state until
 * the Volley callbacks either flip the favorited flag or restore the icon from it.
 */
package com.lorrorex.courser.view.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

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

public class FavoriteView extends ImageView {

    private String favoriteUrl;
    private String unfavoriteUrl;
    /**
     * Holds the confirmed state. It changes only in setFavoriteState or after a successful
     * response; the image may show the pending target in between.
     */
    private boolean favorited;
    private int favoritedIcon;
    private int unfavoritedIcon;
    /**
     * Gates every request: when false, a signed-in user with network gets only an attention toast.
     */
    private boolean hasWatched;
    private FavoriteViewListener listener;
    /**
     * When false, a favorited item cannot be unfavorited; defaults to true until setFavoriteData
     * changes it.
     */
    private boolean clickable = true;
    private String favoriteTitle;
    private String unfavoriteTitle;
    private String favoriteDescription;
    private String unfavoriteDescription;

    public FavoriteView(Context context) {
        super(context);
        setupClickListener(context);
    }

    public FavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener(context);
    }

    public FavoriteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupClickListener(context);
    }

    /**
     * Every constructor calls this, so each instance reacts to clicks whether it is built in code
     * or from XML. The handler repeats the checks in handleFavoriteClick.
     */
    private void setupClickListener(Context context) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once favorited, it can only be toggled back when clickable is set
                if (!clickable && favorited) {
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(getContext())) {
                    ToastUtil.getInstance().showToast(getContext(), R.string.no_internet_available);
                } else if (!SignInUser.getInstance().isSignIn()) {
                    ActivityNavigator.openLoginHome(getContext());
                } else if (hasWatched) {
                    // Disabling blocks duplicate requests while one is pending; each completion
                    // path re-enables the view.
                    setEnabled(false);
                    sendFavoriteRequest();
                } else {
                    ToastUtil.getInstance().showToast(getContext(), "看过才能评价哦", ToastUtil.ToastType.ATTENTION);
                }
            }
        });
    }

    /**
     * Redraws from the confirmed flag and re-enables clicks, which undoes any optimistic icon.
     */
    private void restoreIcon() {
        setEnabled(true);
        if (favorited) {
            setImageResource(favoritedIcon);
        } else {
            setImageResource(unfavoritedIcon);
        }
    }

    private void sendFavoriteRequest() {
        // For example, with favorited false, favoriteUrl is sent; after success the flag is true,
        // and the next click sends unfavoriteUrl. If that URL is null or empty, the check below
        // only re-enables the view and sends nothing.
        String requestUrl = !favorited ? favoriteUrl : unfavoriteUrl;
        if (TextUtils.isEmpty(requestUrl)) {
            setEnabled(true);
            return;
        }
        // Show the target state right away; it is reverted if the request fails
        if (favorited) {
            setImageResource(unfavoritedIcon);
        } else {
            setImageResource(favoritedIcon);
        }

        Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
            @Override
            public void onResponse(ContractBase result) {
                // A true return from the shared status handler counts as failure, so the icon
                // rolls back before the success check runs.
                if (result != null && CommonResponseHandler.handleCommonStatus(getContext(), result.status, result.error_info)) {
                    onFavoriteFailed();
                    return;
                }
                if (result != null && result.isSeccuss()) {
                    onFavoriteSucceeded();
                } else {
                    onFavoriteFailed();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.getInstance().showToast(getContext(), ErrorMessages.getNoNetworkMessage(error, getContext()), ToastUtil.ToastType.ERROR);
                onFavoriteFailed();
            }
        };
        GsonRequest contractBaseRequest = new GsonRequest<ContractBase>(Request.Method.GET, requestUrl, ContractBase.class, null, listener, errorListener);
        RequestManager.add(contractBaseRequest, this);
        // The animation starts once the request is queued, not when it completes, so it also plays
        // when the request later fails.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.action_zoom_anim);
        startAnimation(animation);

        // The explicit this is needed because the local Response.Listener named listener shadows
        // the field. onFavoriteRequested fires only when a URL existed and a request was queued.
        if (this.listener != null) {
            this.listener.onFavoriteRequested();
        }
    }

    /**
     * Restores the icon from the unchanged flag, then reports onUnfavorited to the listener.
     */
    private void onFavoriteFailed() {
        setEnabled(true);
        restoreIcon();
        if (listener != null) {
            listener.onUnfavorited();
        }
    }

    /**
     * Flips the confirmed flag to match the icon already shown; the listener gets onFavorited for
     * either direction.
     */
    private void onFavoriteSucceeded() {
        setEnabled(true);
        favorited = !favorited;
        if (listener != null) {
            listener.onFavorited();
        }
    }

    /**
     * Runs the same checks as the click handler for callers that trigger the toggle without a
     * touch on this view. A change to one set of checks belongs in both.
     */
    public void handleFavoriteClick() {
        if (!clickable && favorited) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            ToastUtil.getInstance().showToast(getContext(), R.string.no_internet_available);
        } else if (!SignInUser.getInstance().isSignIn()) {
            ActivityNavigator.openLoginHome(getContext());
        } else if (hasWatched) {
            setEnabled(false);
            sendFavoriteRequest();
        } else {
            ToastUtil.getInstance().showToast(getContext(), "看过才能评价哦", ToastUtil.ToastType.ATTENTION);
        }
    }

    /**
     * Only stores the values; the image updates on the next restoreIcon or click, so call this
     * before setFavoriteState.
     */
    public void setFavoriteData(int unfavoritedIcon, int favoritedIcon, String unfavoriteTitle, String favoriteTitle, String unfavoriteDescription, String favoriteDescription, boolean clickable) {
        this.unfavoritedIcon = unfavoritedIcon;
        this.favoritedIcon = favoritedIcon;
        this.unfavoriteTitle = unfavoriteTitle;
        this.favoriteTitle = favoriteTitle;
        this.unfavoriteDescription = unfavoriteDescription;
        this.favoriteDescription = favoriteDescription;
        this.clickable = clickable;
    }

    public void setFavoriteIcons(int unfavoritedIcon, int favoritedIcon, String unfavoriteTitle, String favoriteTitle, boolean clickable) {
        setFavoriteData(unfavoritedIcon, favoritedIcon, unfavoriteTitle, favoriteTitle, null, null, clickable);
    }

    /**
     * Replaces the state and URLs, then redraws through restoreIcon, which also re-enables the
     * view.
     */
    public void setFavoriteState(boolean isFavorited, String favoriteUrl, String unfavoriteUrl, boolean hasWatched) {
        this.favorited = isFavorited;
        this.favoriteUrl = favoriteUrl;
        this.unfavoriteUrl = unfavoriteUrl;
        this.hasWatched = hasWatched;
        restoreIcon();
    }

    /**
     * Leaves unfavoriteUrl null, so once the item is favorited, clicks send no request.
     */
    public void setFavoriteUrl(boolean isFavorited, String favoriteUrl, boolean hasWatched) {
        setFavoriteState(isFavorited, favoriteUrl, null, hasWatched);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void setOnFavoriteListener(FavoriteViewListener listener) {
        this.listener = listener;
    }

    public interface FavoriteViewListener {
        public void onFavoriteRequested();

        public void onFavorited();

        public void onUnfavorited();
    }
}
