/*
 * Shows one received gift as a thumbnail, a name and a count. Each constructor inflates the item
 * layout into the view itself; setData then stores a GiftData and refreshGift draws it. The
 * thumbnail's tag holds the URL last shown, so a refresh with the same icon URL skips the image
 * work. For GIF URLs, a file already in the image loader's disk cache is decoded into an animated
 * GifDrawable; otherwise the icon is loaded through ImageLoaderHelper.
 */
package com.lorrorex.courser.view.teacher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.GiftData;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.xshchkt.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifIOException;
import pl.droidsonroids.gif.GifImageView;

public class ReceivedGiftItemView extends LinearLayout {
	private GiftData giftData;
	private GifImageView giftThumb;
	private TextView giftNameView;
	private TextView giftCountView;	

	public ReceivedGiftItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	public ReceivedGiftItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public ReceivedGiftItemView(Context context) {
		super(context);
		initViews();
	}
	
	private void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_teacher_received_gift_item_view, this);
		giftThumb = (GifImageView) view.findViewById(R.id.view_giftgridview_giftthumb);
		giftNameView = (TextView) view.findViewById(R.id.view_giftgridview_giftname);
		giftCountView = (TextView) view.findViewById(R.id.view_giftgridview_giftnum);		
	}


	/**
	 * 刷新礼物展示信息
	 */
	private void refreshGift() {
		if (giftData != null) {
			if(giftData.gift_icon !=null){
				// 异步加载礼物图标
				try {
					// When the tag already equals this URL, the image step is skipped, but the
					// name and count below are still refreshed.
					if (giftThumb.getTag() == null || !giftThumb.getTag().equals(giftData.gift_icon.url)) {
						String iconUrl = giftData.gift_icon.url;						
						// The extension is the text after the last dot. "a/b.GIF" gives "GIF",
						// which matches ignoring case. A URL with no dot gives lastIndexOf -1 + 1
						// = 0, so the whole URL is compared.
						String endString = iconUrl.substring(iconUrl.lastIndexOf(".") + 1, iconUrl.length());

						if (!endString.equalsIgnoreCase("gif")) {
							ImageLoaderHelper.getInstance().displayImage(giftThumb, giftData.gift_icon == null ? null : giftData.gift_icon.url, 0);
							giftThumb.setTag(giftData.gift_icon == null ? null : giftData.gift_icon.url);
						} else {
							// A cached file is decoded as an animated GIF. An uncached one is
							// downloaded with a listener whose onLoadingComplete sets a static
							// BitmapDrawable.
							File file = ImageLoader.getInstance().getDiskCache().get(iconUrl);
							if (file != null && file.exists()) {
								GifDrawable drawable = new GifDrawable(file);
								giftThumb.setImageDrawable(drawable);
								giftThumb.setTag(giftData.gift_icon == null ? null : giftData.gift_icon.url);
							} else {
								ImageLoaderHelper.getInstance().displayImage(giftThumb, giftData.gift_icon == null ? null : giftData.gift_icon.url, 0, 0, true,
										new ImageLoadingListener() {
											
											@Override
											public void onLoadingStarted(String imageUri, View view) {
												
												
											}
											
											@Override
											public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
												
												
											}
											
											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												giftThumb.setImageDrawable(new BitmapDrawable(loadedImage));
												// The tag is set only on completion, so a failed or
												// cancelled load is retried on the next refresh.
												giftThumb.setTag(giftData.gift_icon == null ? null : giftData.gift_icon.url);
											}
											
											@Override
											public void onLoadingCancelled(String imageUri, View view) {
												
												
											}
										});
							}
						}
	
					}
				} catch (GifIOException e) {
					// A GIF decoding failure on the cached file falls back to a plain display of
					// the same URL.
					ImageLoaderHelper.getInstance().displayImage(giftThumb, giftData.gift_icon == null ? null : giftData.gift_icon.url, 0);
					giftThumb.setTag(giftData.gift_icon == null ? null : giftData.gift_icon.url);
				} catch (Exception e) {
					// Any other exception, such as from the extension parsing or the cache lookup,
					// falls back to the listener-based load.
					ImageLoaderHelper.getInstance().displayImage(giftThumb, giftData.gift_icon == null ? null : giftData.gift_icon.url, 0, 0, true,
							new ImageLoadingListener() {
								
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									
									
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									
									
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									giftThumb.setImageDrawable(new BitmapDrawable(loadedImage));
									giftThumb.setTag(giftData.gift_icon == null ? null : giftData.gift_icon.url);
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									
									
								}
							});
				}
			}else{
				// This branch runs only when gift_icon is null, so the URL passed is always null
				// and the tag is left unchanged.
				ImageLoaderHelper.getInstance().displayImage(giftThumb, giftData.gift_icon !=null ? giftData.gift_icon.url : null, 0);
			}

			giftNameView.setText(giftData.gift_name);
			// Counts above 9999 go through roundToScale with scale 1 and get the 万 suffix. Counts
			// of 9999 and below are shown as plain integers.
			if(giftData.gift_count > 9999){
				giftCountView.setText(CourserUtils.roundToScale(giftData.gift_count, 1)+"万");
			}else{
				giftCountView.setText(String.valueOf(giftData.gift_count));
			}
		}		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Nothing is drawn here unless a gift was already set, because refreshGift checks for
		// null.
		refreshGift();
	}

	/**
	 * A null gift is ignored, and the previous gift stays on screen.
	 */
	public void setData(GiftData giftData) {
		if (giftData != null) {
			this.giftData = giftData;
			refreshGift();
		}
	}
}
