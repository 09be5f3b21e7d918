/*
 * Combines an icon child and a tip-text child, both looked up after inflation, into a toggle that
 * favorites or unfavorites an item with a GET request. Callers set the icons with setIcons, then
 * the current state and URLs with setFavoriteState or setFavoriteUrl. A click checks network and
 * sign-in, disables the view, shows the target state at once and sends the request for the current
 * direction. The Volley callbacks then either flip the favorited flag or redraw from it, and both
 * paths re-enable the view and notify the optional listener.
 */
package com.lorrorex.courser.view.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class FavoriteContainer extends LinearLayout {
    private ImageView iconView;
    private TextView tipText;
    private String favoriteUrl;
    private String unfavoriteUrl;
    /**
     * Holds the confirmed state. It changes only in setFavoriteState or after a successful
     * response, while the icon may show the pending target in between.
     */
    private boolean favorited;
    private int favoritedIcon;
    private int unfavoritedIcon;
    private FavoriteContainerListener listener;
    /**
     * When false, a favorited item cannot be unfavorited by clicking. It defaults to true, so both
     * directions work until setIcons changes it.
     */
    private boolean clickable = true;

    public FavoriteContainer(Context context) {
        super(context);
    }

    public FavoriteContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Redraws both children from the confirmed flag, which discards any optimistic display, and
     * re-enables clicks.
     */
    private void refreshState() {
        setEnabled(true);
        if (favorited) {
            iconView.setImageResource(favoritedIcon);
            tipText.setText(R.string.favorited);
        } else {
            iconView.setImageResource(unfavoritedIcon);
            tipText.setText(R.string.favorite);
        }
    }

    /**
     * Must run after inflation because the children are found by id, which is why onFinishInflate
     * calls it.
     */
    private void initViews(Context context) {
        iconView = (ImageView) findViewById(R.id.favorite_icon);
        tipText = (TextView) findViewById(R.id.favorite_tip);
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
                } else {
                    // Disabling stops a second click from sending a duplicate request while one is
                    // pending; every completion path re-enables the view.
                    setEnabled(false);
                    sendFavoriteRequest();
                }
            }
        });
    }

    private void sendFavoriteRequest() {
        // The direction follows the confirmed flag: unfavorited sends favoriteUrl, favorited sends
        // unfavoriteUrl. With setFavoriteUrl the unfavorite URL is null, so after a success turns
        // false into true, a later click hits the empty check and only re-enables the view.
        String requestUrl = !favorited ? favoriteUrl : unfavoriteUrl;
        if (TextUtils.isEmpty(requestUrl)) {
            setEnabled(true);
            return;
        }
        // Show the target state right away; it is reverted if the request fails
        if (favorited) {
            iconView.setImageResource(unfavoritedIcon);
            tipText.setText(R.string.favorite);
        } else {
            iconView.setImageResource(favoritedIcon);
            tipText.setText(R.string.favorited);
        }
        Response.Listener<ContractBase> listener = new Response.Listener<ContractBase>() {
            @Override
            public void onResponse(ContractBase result) {
                // A true return from the shared status handler counts as failure, so the display
                // rolls back and the success check is never reached.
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
                onFavoriteFailed();
                ToastUtil.getInstance().showToast(getContext(), ErrorMessages.getNoNetworkMessage(error, getContext()), ToastUtil.ToastType.ERROR);
            }
        };
        GsonRequest contractBaseRequest = new GsonRequest<ContractBase>(Request.Method.GET, requestUrl, ContractBase.class, null, listener, errorListener);
        RequestManager.add(contractBaseRequest, this);
    }

    /**
     * Restores the display from the unchanged flag, then reports onUnfavorited to the listener.
     */
    private void onFavoriteFailed() {
        setEnabled(true);
        refreshState();
        if (listener != null) {
            listener.onUnfavorited();
        }
    }

    /**
     * Flips the confirmed flag to match the target already shown; the listener gets onFavorited
     * whichever direction succeeded.
     */
    private void onFavoriteSucceeded() {
        setEnabled(true);
        favorited = !favorited;
        if (listener != null) {
            listener.onFavorited();
        }
    }

    /**
     * Only stores the values. The icons appear on the next refreshState or click, so call this
     * before setFavoriteState.
     */
    public void setIcons(int unfavoritedIcon, int favoritedIcon, boolean clickable) {
        this.unfavoritedIcon = unfavoritedIcon;
        this.favoritedIcon = favoritedIcon;
        this.clickable = clickable;
    }

    public void setFavoriteUrl(boolean isFavorited, String favoriteUrl) {
        setFavoriteState(isFavorited, favoriteUrl, null);
    }

    /**
     * Draws through refreshState, which uses the child views, so it must be called after inflation
     * has finished.
     */
    public void setFavoriteState(boolean isFavorited, String favoriteUrl, String unfavoriteUrl) {
        this.favorited = isFavorited;
        this.favoriteUrl = favoriteUrl;
        this.unfavoriteUrl = unfavoriteUrl;
        refreshState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews(getContext());
    }

    public void setOnFavoriteListener(FavoriteContainerListener listener) {
        this.listener = listener;
    }

    public interface FavoriteContainerListener {
        public void onFavorited();

        public void onUnfavorited();
    }
}
