/*
 * Shows the first product of one order as an order-detail block: name, cover, price or ticket
 * price, express fee, total, and an optional buy-count row that plus and minus buttons can step
 * within a min and max. setData stores the order, takes the count and whether to show the count
 * row from the first product, then calls refresh. refresh pushes the order fields into the cached
 * child views and ends by syncing the count row and its buttons. The count and its limits are
 * fields shared by the setters, the click handler and refresh; setters such as setMaxBuyNumber or
 * setBuyNumber only store values, and a later refresh or button press makes them visible. Each
 * step of the count is reported to the registered AdjustBuyNumberListener.
 */
package com.lorrorex.courser.view.mylexue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.MerchandiseInfo;
import com.lorrorex.courser.model.contact.MyOrder;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.xshchkt.R;

import org.apache.http.util.TextUtils;

/**
 *@Title: MyOrderProductView.java 
 *@Package com.lorrorex.courser.view.mylexue 
 *@Description: 订单详情中，商品信息控件
 */
public class MyOrderProductView extends RelativeLayout implements View.OnClickListener {
	/** 最大购买数量 **/
	private int maxBuyNumber;
	/** 最小购买数量 **/
	private int minBuyNumber;
	
	/**
	 * Current count. adjustBuyNumber keeps it inside minBuyNumber..maxBuyNumber, but setBuyNumber
	 * and setData store values without clamping.
	 */
	private int buyNumber;
	
	/**
	 * Optional. While it is null, count changes are not reported to anyone.
	 */
	private AdjustBuyNumberListener adjustListener;
	
	public void setAdjustBuyNumberListener(AdjustBuyNumberListener listener){
		adjustListener = listener;
	}
	
	/**
	 * Entity type of the first product. setData reads it to decide whether the count row shows;
	 * refresh reads the type into a local variable of the same name.
	 */
	private int productType;
	
	/** 商品名称 **/
	private TextView productNameText;
	/** 商品金额容器 **/
	private View moneyContainer;
	/** 直播券容器 **/
	private View ticketContainer;
	/** 直播券数量 **/
	private TextView ticketCountText;
	/** 商品金额单位 **/
	private View priceUnit;
	/** 商品价格 **/
	private TextView priceText;
	/** 商品价格免费 **/
	private ImageView priceFreeImage;
	
	/** 商品金额间隔符 **/
	private View priceSeparator;
	/** 商品直播券支付方式 **/
	private TextView ticketPriceText;
	
	/** 物流费用容器 **/
	private View expressFeeContainer;
	/** 物流费用 **/
	private TextView expressFeeText;
	/** 物流费用单位 **/
	private View expressFeeUnit;
	/** 物流费用免费 **/
	private ImageView expressFeeFreeImage;
	/** 总金额 **/
	private TextView totalMoneyText;
	/** 商品封面图 **/
	private ImageView coverImage;
	/**
	 * Whole express section. refresh shows it only for entity types 4, 6 and 7, and hides it again
	 * when the order has no express data.
	 */
	private View expressContainer;
	/** 购买数量区域 **/
	private View buyNumberContainer;
	/** 调整数量的容器 **/
	private View adjustContainer;
	
	/** 固定购买数量区域 **/
	private TextView buyNumberText;
	/** 可调整购买数量区域 **/
	private TextView adjustNumberText;
	private ImageView minusButton;
	private ImageView addButton;
	
	/**
	 * Order last passed to setData. Until then it is null, and refresh only syncs the count row.
	 */
	private MyOrder order;
	
	/**
	 * When showNumber is false the whole count row is hidden; canAdjustNumber then picks between
	 * the fixed count text and the plus/minus container.
	 */
	private boolean showNumber;
	private boolean canAdjustNumber;
	/**
	 * Inflates the layout into this view, caches the children and wires both step buttons to
	 * onClick. It also sets the defaults: count 1, limits 1 to 5, row hidden and not adjustable.
	 * Every constructor runs it first, because the setters use the cached views.
	 */
	private void initViews(){
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_myorder_product_detail_view,this);
		
		productNameText = (TextView) rootView.findViewById(R.id.product_name_text);
		
		moneyContainer = rootView.findViewById(R.id.procuct_purchase_price_money_container);
		ticketContainer = rootView.findViewById(R.id.procuct_purchase_price_ticket_container);
		ticketCountText = (TextView) rootView.findViewById(R.id.procuct_purchase_price_ticket_count_text);
		priceUnit = rootView.findViewById(R.id.procuct_purchase_price_unit);
		priceText =(TextView)  rootView.findViewById(R.id.procuct_purchase_price_text);
		priceFreeImage = (ImageView) rootView.findViewById(R.id.procuct_purchase_price_free_image);
		priceSeparator = rootView.findViewById(R.id.procuct_price_type_seperator);
		ticketPriceText = (TextView) rootView.findViewById(R.id.procuct_price_ticket_text);
		
		expressFeeContainer = rootView.findViewById(R.id.order_express_fee_text_container);
		expressFeeText = (TextView) rootView.findViewById(R.id.order_express_fee_text);
		expressFeeUnit = rootView.findViewById(R.id.order_express_fee_unit);
		expressFeeFreeImage = (ImageView) rootView.findViewById(R.id.order_express_fee_free_image);
		
		totalMoneyText = (TextView) rootView.findViewById(R.id.order_total_money_text);
		coverImage = (ImageView) rootView.findViewById(R.id.product_cover_imageview);
		
		expressContainer = rootView.findViewById(R.id.order_express_container);
		
		buyNumberContainer = rootView.findViewById(R.id.order_buy_number_container);
		
		adjustContainer = rootView.findViewById(R.id.order_buy_number_adjust_container);
	
		minusButton  = (ImageView) rootView.findViewById(R.id.order_buy_number_adjust_minus);
		addButton = (ImageView) rootView.findViewById(R.id.order_buy_number_adjust_add);
		
		buyNumberText = (TextView) rootView.findViewById(R.id.order_buy_number_num_text);
		adjustNumberText = (TextView) rootView.findViewById(R.id.order_buy_number_adjust_num_text);
		
		// Both buttons go through onClick, which tells them apart by view id.
		addButton.setOnClickListener(this);
		minusButton.setOnClickListener(this);
		
		maxBuyNumber = 5;
		minBuyNumber = 1;
		buyNumber = 1;
		canAdjustNumber = false;
		showNumber = false;
		productType = 4;
		
	}
	
	/**
	 * Shows one count widget and hides the other, writing the current count into the visible one.
	 * For example, with showNumber true and canAdjustNumber false, the container is visible, the
	 * adjust container is gone and the fixed text shows buyNumber.
	 */
	private void updateBuyNumberVisibility(){
		if(showNumber){
			buyNumberContainer.setVisibility(View.VISIBLE);
			if(canAdjustNumber){
				adjustContainer.setVisibility(View.VISIBLE);
				buyNumberText.setVisibility(View.GONE);
				adjustNumberText.setText(buyNumber+"");
			}else{
				adjustContainer.setVisibility(View.GONE);
				buyNumberText.setVisibility(View.VISIBLE);
				buyNumberText.setText(buyNumber+"");
			}
		}else{
			buyNumberContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Writes the count and enables both buttons. It then disables minus at or below the minimum
	 * and plus at or above the maximum. With limits 1 to 5, a count of 1 leaves only plus enabled
	 * and a count of 5 leaves only minus.
	 */
	private void updateAdjustButtons(){
		adjustNumberText.setText(buyNumber+"");
		addButton.setEnabled(true);
		minusButton.setEnabled(true);
		if(buyNumber<=minBuyNumber){
			minusButton.setEnabled(false);
		}
		if(buyNumber>=maxBuyNumber){
			addButton.setEnabled(false);
		}
	}
	
	/**
	 * Steps the count by one and clamps it; with a max of 5, a count of 5 plus one becomes 6 and
	 * is set back to 5. The buttons are redrawn before the listener is called, so the listener
	 * receives the clamped value that is on screen.
	 */
	private void adjustBuyNumber(boolean add){
		if(add){
			buyNumber++;
			if(buyNumber>= maxBuyNumber){
				buyNumber = maxBuyNumber;
			}
		}else{
			buyNumber--;
			if(buyNumber<=minBuyNumber){
				buyNumber = minBuyNumber;
			}
		}
		updateAdjustButtons();
		if(adjustListener!=null){
			adjustListener.onBuyNumberChanged(buyNumber);
		}
	}
	
	public int getBuyNumber(){
		return buyNumber;
	}
	
	/*****************************************************************************/

	public MyOrderProductView(Context context) {
		super(context);
		initViews();
	}

	public MyOrderProductView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initViews();
	}
	public MyOrderProductView(Context context, AttributeSet attrs){
		super(context, attrs);
		initViews();
	}

	
	/**
	 * Renders the stored order. Only the first product feeds the name and the express visibility.
	 * If the order accepts live tickets and order_status is 2, the ticket price replaces the money
	 * container. If it accepts tickets with any other status, the ticket price appears next to the
	 * money after a separator. The count row is synced at the end even when no order is set.
	 */
	public void refresh(){
		if(order!=null){
        	if(order.products!=null && order.products.size()>0){
        	    MerchandiseInfo products = order.products.get(0);
                productNameText.setText(order.products.get(0).product_name);
                int productType = order.products.get(0).entity_type;
                // 实体类型4、6、7显示物流区域
                if (productType == 4 || productType == 6
                		 || productType == 7) {
                	expressContainer.setVisibility(View.VISIBLE);
                } else {
                	expressContainer.setVisibility(View.GONE);
                }
           
        	}
        	if(order.accept_live_ticket != 0 && order.order_status == 2){
        		moneyContainer.setVisibility(View.GONE);
        		ticketContainer.setVisibility(View.VISIBLE);
        		// When live_ticket_name is empty, the format gets a fixed fallback name instead.
        		String priceTxt = this.getResources().getString(R.string.product_pay_my_ticket_price_format,
                        order.live_ticket_price,TextUtils.isEmpty(order.live_ticket_name) ? "直播券" : order.live_ticket_name);
        		ticketCountText.setText(priceTxt);
        	}else{
        		moneyContainer.setVisibility(View.VISIBLE);
        		ticketContainer.setVisibility(View.GONE);
        		if(order.accept_live_ticket != 0){
        			priceSeparator.setVisibility(View.VISIBLE);
        			ticketPriceText.setVisibility(View.VISIBLE);
        			String priceTxt = this.getResources().getString(R.string.product_pay_my_ticket_price_format,
        					order.live_ticket_price,TextUtils.isEmpty(order.live_ticket_name) ? "直播券" : order.live_ticket_name);
        			ticketPriceText.setText(priceTxt);
        		}else{
        			priceSeparator.setVisibility(View.GONE);
        			ticketPriceText.setVisibility(View.GONE);
        		}

        	}

        	// order_price drives the product price area. A price of 0 or less shows the free image
        	// in place of unit and amount. total_price is displayed as it comes and is not
        	// recomputed here.
        	int productPrice = order.order_price;
            if(productPrice<=0){
            	priceFreeImage.setVisibility(View.VISIBLE);
            	priceUnit.setVisibility(View.GONE);
                priceText.setVisibility(View.GONE);
            }else{
            	priceFreeImage.setVisibility(View.GONE);
            	priceUnit.setVisibility(View.VISIBLE);
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(productPrice+"");
            }
        	totalMoneyText.setText(order.total_price+"");
        	
        	// With express data, a price above 0 shows the amount with its unit, and 0 or less
        	// shows fixed text without the unit. Without express data the whole express section is
        	// hidden, overriding the entity-type choice made above.
        	if(order.express!=null){
        		 if(order.express.express_price>0){
                     expressFeeContainer.setVisibility(View.VISIBLE);
                     expressFeeFreeImage.setVisibility(View.GONE);
                     expressFeeUnit.setVisibility(View.VISIBLE);
                     expressFeeText.setText(order.express.express_price+"");
                 }else{
                	 expressFeeContainer.setVisibility(View.VISIBLE);
                	 expressFeeFreeImage.setVisibility(View.GONE);
                     expressFeeUnit.setVisibility(View.GONE);
                     expressFeeText.setText("免费");
                 }
        	 }else{
        		 expressContainer.setVisibility(View.GONE);
        	 }
        }
		updateBuyNumberVisibility();
		updateAdjustButtons();
	}


	@Override
	public void onClick(View v) {
		// The minus and plus ids step the count down or up; any other id is ignored.
		switch (v.getId()){
		case R.id.order_buy_number_adjust_minus:
			adjustBuyNumber(false);
			break;
		case R.id.order_buy_number_adjust_add:
			adjustBuyNumber(true);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * After XML inflation no order is set yet, so this refresh only shows the default count state.
	 */
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		refresh();
	}
	
	
	/*----------------------------------------------------------*/
	
	public void setBuyNumber(int buyNumber){
		// Stores the count only: no clamping and no redraw until refresh or a button press.
		this.buyNumber = buyNumber;
	}
	
	/**
	 * Redraws the row visibility at once, but button enablement waits for the next refresh or
	 * step.
	 */
	public void setCanAdjustNumber(boolean can){
		canAdjustNumber = can;
		updateBuyNumberVisibility();
	}
	
	/**
	 * The fee is parsed with Integer.valueOf, so a non-numeric or decimal string throws
	 * NumberFormatException. For example, "0" shows fixed text without the unit and "12" shows 12
	 * with the unit.
	 */
	public void setExpressFee(String expressFee){
		int expressFeeInt = Integer.valueOf(expressFee);
		expressFeeContainer.setVisibility(View.VISIBLE);
		expressFeeFreeImage.setVisibility(View.GONE);
		if (expressFeeInt <= 0)
		{
			expressFeeUnit.setVisibility(View.GONE);
			expressFeeText.setText("免费");
		}
		else
		{
			expressFeeUnit.setVisibility(View.VISIBLE);
			expressFeeText.setText(expressFee);
		}
		
	}
	
	/**
	 * The limit takes effect at the next updateAdjustButtons or button press; the current count is
	 * not re-clamped here.
	 */
	public void setMaxBuyNumber(int max){
		maxBuyNumber = max;
		
	}
	
	public void setMinBuyNumber(int min){
		minBuyNumber = min;
	}
	
	public void setProductImageUrl(String imageUrl){
		imageUrl = imageUrl == null ? null : imageUrl;
		// Loads the cover through ImageLoaderHelper with 0 as the third argument.
		ImageLoaderHelper.getInstance().displayImage(coverImage,imageUrl,0);
	}
	public void setProductName(String productName){
		productNameText.setText(productName);
	}
	
	/**
	 * Uses the same int parsing as setExpressFee. A value of 0 or below shows the free image and
	 * hides the amount view; the text is still written.
	 */
	public void setProductPrice(String productPrice){
		int productPriceInt = Integer.valueOf(productPrice);
		if(productPriceInt<=0){
        	priceFreeImage.setVisibility(View.VISIBLE);
        	priceUnit.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
        }else{
        	priceFreeImage.setVisibility(View.GONE);
        	priceUnit.setVisibility(View.VISIBLE);
            priceText.setVisibility(View.VISIBLE);
        }
        priceText.setText(productPrice);
	}
	
	public void setShowNumber(boolean showNumber){
		// Only stores the flag; it takes effect at the next refresh or setCanAdjustNumber.
		this.showNumber = showNumber;
	}
	
	public void setTotalMoney(String totalMoney){
		totalMoneyText.setText(totalMoney);
	}
	
	/**
	 * Ignores null. Resets the count to 1 and the type to 4, loads the first product's cover if it
	 * has one, then takes the type and, unless the count is adjustable, the product's count. Types
	 * 1 and 5 hide the count row and all others show it; refresh then draws everything. Example:
	 * not adjustable, product count 3, type 6 gives a visible row with fixed text 3.
	 */
	public void setData(MyOrder newOrder){
		if(newOrder!=null){
			buyNumber = 1;
			productType = 4;
			order = newOrder;
			
			if(order.products!=null && order.products.size()>0){
				if(order.products.get(0).product_cover!=null){
					ImageLoaderHelper.getInstance().displayImage(coverImage, order.products.get(0).product_cover.url == null ? null : order.products.get(0).product_cover.url, 0);
				}
			}
			
			if(order.products!=null && order.products.size()>0){
				productType = order.products.get(0).entity_type;
				if(!canAdjustNumber){
					buyNumber = order.products.get(0).count;
				}
			}
			
			// 类型1和5不显示buyNumber区域
			if ((productType == 1) 
					|| (productType == 5)) {
				setShowNumber(false);
			} else {
				setShowNumber(true);
				setBuyNumber(buyNumber);
			}
			refresh();
		}
	}
	
	
	/**
	 * Called after each plus or minus step with the count after clamping.
	 */
	public interface AdjustBuyNumberListener{
		void onBuyNumberChanged(int currentNumber);
	}
}
