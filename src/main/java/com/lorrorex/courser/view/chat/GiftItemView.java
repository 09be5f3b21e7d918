/*
 * Renders one gift cell in a grid: a thumbnail, the gift name, the price with its unit and a
 * selection mark. setData ignores null and otherwise stores the gift and calls refreshGift. The
 * thumbnail's tag holds the url last loaded into it, so rebinding the same gift skips the reload.
 * Gif icons already in the image loader's disk cache play as animated GifDrawables; other gif
 * icons and all non-gif icons load through ImageLoaderHelper. startAnimation and stopAnimation
 * pass a fixed 60-second duration to the GiftGifImageView.
 */
package com.lorrorex.courser.view.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.GiftData;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.xshchkt.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifIOException;
import com.lorrorex.courser.view.widget.GiftGifImageView;

/**
 * gift item view of GiftGridView
 */
public class GiftItemView extends LinearLayout {
    private GiftGifImageView giftThumb;
    private TextView giftName;
    private TextView giftPrice;
    private GiftData giftData;
    /**
     * Kept between calls; it is only assigned for paid gifts, and a free gift never reads it.
     */
    private String priceUnit;
    private View selectSign;
    /**
     * Sixty seconds in milliseconds, passed to each startViewAnimation call.
     */
    private long animationDuration = 60 * 1000;

    public GiftItemView(Context context) {
        super(context);
    }

    public GiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs from onFinishInflate; until then every child field is null.
     */
    private void initViews() {
        giftThumb = (GiftGifImageView) findViewById(R.id.view_giftgridview_giftthumb);
        giftName = (TextView) findViewById(R.id.view_giftgridview_giftname);
        giftPrice = (TextView) findViewById(R.id.view_giftgridview_giftprice);
        selectSign = findViewById(R.id.sendgiftview_select_sign);

    }

    /**
     * A null giftData cannot arrive from setData, so this branch only covers a refresh before any
     * gift has been set.
     */
    private void refreshGift() {
        if (giftData == null) {
            stopAnimation();
        } else {
            if (giftData.gift_icon != null) {
                try {
                    // The tag check makes repeated binds of the same icon url a no-op, which
                    // avoids restarting a playing gif on each refresh.
                    if (giftThumb.getTag() == null || !giftThumb.getTag().equals(giftData.gift_icon.url)) {
                        final String url = giftData.gift_icon.url;
                        // Takes the text after the last dot, so "a/b.gif" gives "gif", while a url
                        // with no dot gives the whole url and is treated as a still image. A null
                        // url throws here and falls through to the generic catch below.
                        String s = url.substring(url.lastIndexOf(".") + 1, url.length());

                        if (!s.equalsIgnoreCase("gif")) {
                            ImageLoaderHelper.getInstance().displayImage(giftThumb,
                                    giftData.gift_icon == null ? null : giftData.gift_icon.url,
                                    0);
                            giftThumb.setTag(giftData.gift_icon == null ?
                                    null : giftData.gift_icon.url);
                        } else {
                            // animated gifs are played from the disk cache when already downloaded
                            File file = ImageLoader.getInstance().getDiskCache().get(url);
                            // Only a gif file already in the disk cache is decoded here; otherwise
                            // it is loaded through the helper and arrives as a still bitmap.
                            if (file != null && file.exists()) {
                                GifDrawable anim = new GifDrawable(file);
                                giftThumb.setImageDrawable(anim);
                                giftThumb.setTag(giftData.gift_icon == null ?
                                        null : giftData.gift_icon.url);
                            } else {
                                ImageLoaderHelper.getInstance().displayImage(giftThumb,
                                        giftData.gift_icon == null ? null : giftData.gift_icon.url, 0, 0, true, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                        // The listener captured url when the load began. If
                                        // setData switched this reused cell to another gift in the
                                        // meantime, the late bitmap is dropped so it cannot cover
                                        // the new icon.
                                        if (giftData == null || giftData.gift_icon == null
                                                || !url.equals(giftData.gift_icon.url)) {
                                            return;
                                        }
                                        GiftItemView.this.giftThumb.setImageDrawable(new BitmapDrawable(bitmap));
                                        GiftItemView.this.giftThumb.setTag(url);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {

                                    }

                                });
                            }
                        }


                    }
                } catch (GifIOException e) {
                    // A cached file that GifDrawable cannot decode falls back to a plain
                    // still-image load of the same url.
                    ImageLoaderHelper.getInstance().displayImage(giftThumb,
                            giftData.gift_icon == null ? null : giftData.gift_icon.url,
                            0);
                    giftThumb.setTag(giftData.gift_icon == null ?
                            null : giftData.gift_icon.url);
                } catch (Exception e) {

                    // This fallback's listener has no url-change guard, so its bitmap is applied
                    // to whatever gift the cell holds when loading completes.
                    ImageLoaderHelper.getInstance().displayImage(giftThumb,
                            giftData.gift_icon == null ? null : giftData.gift_icon.url, 0, 0, true, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            GiftItemView.this.giftThumb.setImageDrawable(new BitmapDrawable(bitmap));
                            GiftItemView.this.giftThumb.setTag(giftData.gift_icon == null ?
                                    null : giftData.gift_icon.url);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });

                }

            } else {
                // Reached only when gift_icon is null, so the loader always gets a null url here.
                ImageLoaderHelper.getInstance().displayImage(giftThumb,
                        giftData.gift_icon != null ? giftData.gift_icon.url : null
                        , 0);
            }
            giftName.setText(giftData.gift_name);
            // price_type 2 shows a fixed label with no amount; type 1 uses the first unit string
            // and any other type uses the second. For example, type 1 with real_gift_price 50
            // shows "50" followed by the first unit.
            if (giftData.price_type != 2) {
                priceUnit = giftData.price_type == 1 ? "乐钻" : "乐学币";
            }
            giftPrice.setText(giftData.price_type == 2 ? "免费" : String.valueOf(giftData.real_gift_price)
                    + priceUnit);
        }
    }

    public void stopAnimation() {
        if (giftThumb != null) {
            giftThumb.stopViewAnimation();
        }
    }

    /**
     * repeatCount is passed straight to the image view along with the fixed duration; both
     * animation calls do nothing before inflation.
     */
    public void startAnimation(int repeatCount) {

        if (giftThumb != null) {
            giftThumb.startViewAnimation(animationDuration, repeatCount);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * A null gift keeps the previous gift and display; nothing is cleared.
     */
    public void setData(GiftData gift) {

        if (gift != null) {
            this.giftData = gift;
            refreshGift();
        }
    }

    /**
     * Takes a View visibility constant, for example View.VISIBLE or View.GONE, for the selection
     * mark.
     */
    public void setSelectSign(int visibility) {
        selectSign.setVisibility(visibility);
    }


}
