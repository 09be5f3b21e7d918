/*
 * Shows one product card with a cover image, name, sold-out mark, price and stock line. setData
 * binds a non-null GoodsData and keeps it. The card listens to its own clicks and opens the
 * product detail for the goods kept at that moment, passing its id and cover url. Children are
 * found in onFinishInflate, so setData needs an XML-inflated view. A null passed to setData leaves
 * the earlier goods on screen and as the click target.
 */
package com.lorrorex.courser.view.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.GoodsData;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.DynamicHeightImageView;
import com.lorrorex.courser.view.widget.ProductTextView;
import com.lorrorex.xshchkt.R;

public class ProductItemView extends LinearLayout implements View.OnClickListener {
	private DynamicHeightImageView coverImage;
	private ProductTextView nameView;
	private TextView priceView;
	private TextView soldOutView;
	private TextView stockView;

	private GoodsData goods;

	public ProductItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ProductItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProductItemView(Context context) {
		super(context);
	}

	private void bindViews() {
		coverImage = (DynamicHeightImageView) findViewById(R.id.productitemview_product_cover);
		nameView = (ProductTextView) findViewById(R.id.productitemview_product_name);
		soldOutView = (TextView) findViewById(R.id.productitemview_product_soldout);
		priceView = (TextView) findViewById(R.id.productitemview_product_price);
		stockView = (TextView) findViewById(R.id.productitemview_product_stock);

		// The card is its own click listener; clicks do nothing until setData has stored goods.
		setOnClickListener(this);
	}

	private void bindData(GoodsData data) {
		// A missing cover object becomes a null url, passed together with the transparent color
		// resource.
		ImageLoaderHelper.getInstance().displayImage(coverImage,
				data.product_cover == null ? null : data.product_cover.url, R.color.transparent);
		coverImage.setHeightRatio(1.0);
		nameView.setText(data.product_name);

		// 是否售完
		if (data.stock <= 0) {
			// A stock of zero or less shows the sold-out mark, e.g. stock 0 shows it and stock 3
			// hides it; the stock line below still shows the number.
			soldOutView.setVisibility(View.VISIBLE);
		} else {
			soldOutView.setVisibility(View.GONE);
		}
		priceView.setText(String.valueOf(data.product_real_price));
		// shop_stock is used as a format string, with the stock count as its single argument.
		stockView.setText(String.format(getResources().getString(R.string.shop_stock), data.stock));

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}

	public void setData(GoodsData goods) {
		// Null is ignored instead of clearing the card.
		if (goods != null) {
			this.goods = goods;
			bindData(goods);
		}
	}

	@Override
	public void onClick(View v) {
		if (goods != null) {
			// The id and cover url are read from the stored goods at click time.
			ActivityNavigator.openProductDetail(getContext(), goods.product_id,
					goods.product_cover == null ? null : goods.product_cover.url);
		}
	}

}
