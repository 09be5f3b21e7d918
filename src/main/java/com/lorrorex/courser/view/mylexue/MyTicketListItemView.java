/*
 * Renders one ticket as a list row: name, formatted balance, description, a background and icon
 * pair chosen by ticket type, and a use button that shows only when the ticket has a url. setData
 * stores the ticket and calls refreshView. onFinishInflate also calls refreshView, which returns
 * early until a ticket is set. Tapping the button opens the ticket's url through EntryRouter.
 */
package com.lorrorex.courser.view.mylexue;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.EntryItem;
import com.lorrorex.courser.model.contact.Ticket;
import com.lorrorex.courser.util.EntryRouter;
import com.lorrorex.xshchkt.R;

/**
 * 直播券列表项目
 */
public class MyTicketListItemView extends LinearLayout {
	/** 直播券item数据 **/
	private Ticket ticket;

	/** 直播券名称 **/
	private TextView ticketNameText;
	/** 直播券余额 **/
	private TextView ticketBalanceText;
	/** 直播券描述 **/
	private TextView ticketDescriptionText;
	/** 背景线条 **/
	private View lineBackground;
	/** 背景 **/
	private LinearLayout ticketBackground;
	/** 直播券图标 **/
	private ImageView ticketIcon;
	/** 使用优惠券按钮 **/
	private Button useCouponButton;

	/** 刷新view中的数据 **/
	private void refreshView() {
		// Handles onFinishInflate running before setData, when no ticket is stored yet.
		if (null == ticket) {
			return;
		}
		// 直播券名称
		ticketNameText.setText(ticket.ticket_name);
		// 直播券余额
		ticketBalanceText.setText(String.format(
				getContext().getString(R.string.mylexuefragment_my_ticket_count_format),
				ticket.ticket_balance));
		// 直播券描述
		ticketDescriptionText.setText(ticket.ticket_description);
		// 直播券切换背景和图标
		if (ticket.ticket_type == 10000) {
			// 现金券背景和图标
			lineBackground
					.setBackgroundResource(R.drawable.cash_coupon_bg_line);
			// Type 10000 gets the cash-coupon line, background and icon. Every other type,
			// including unknown ones, gets the live-coupon set below.
			ticketBackground
					.setBackgroundResource(R.drawable.cash_coupon_bg);
			ticketIcon.setImageResource(R.drawable.cash_coupon_icon);

		} else {
			// 直播券背景和图标
			lineBackground
					.setBackgroundResource(R.drawable.live_coupon_bg_line);
			ticketBackground
					.setBackgroundResource(R.drawable.live_coupon_bg);
			ticketIcon.setImageResource(R.drawable.live_coupon_icon);
		}

		// 使用优惠券按钮显示控制
		// 如果url为空则隐藏使用优惠券按钮
		if (!TextUtils.isEmpty(ticket.url)) {
			// Visibility is set in both branches, so giving the view a new ticket without a url
			// hides a button shown for an earlier ticket.
			useCouponButton.setVisibility(VISIBLE);
			// Each refresh replaces the listener. The listener reads the ticket field when
			// clicked, so it follows the latest setData.
			useCouponButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 打开指定url
					if (null != ticket) {
						// Wraps the url as the forward target of an EntryItem and hands it to
						// EntryRouter with this view's context.
						EntryItem item = new EntryItem();
						item.setForward(ticket.url);
						EntryRouter.openForward(getContext(), item);
					}

				}
			});
		} else {
			useCouponButton.setVisibility(GONE);
		}
	}

	/** 初始化控件 **/
	private void initViews() {
		// Inflates with this view as root so the children attach to it. Every constructor calls
		// this, so the fields are bound before setData.
		View rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.view_ticket_list_itemview, this);
		ticketNameText = (TextView) rootView.findViewById(R.id.ticket_name);
		ticketBalanceText = (TextView) rootView
				.findViewById(R.id.ticket_balance);
		ticketDescriptionText = (TextView) rootView
				.findViewById(R.id.ticket_description);
		lineBackground = rootView.findViewById(R.id.lineBackground);
		ticketBackground = (LinearLayout) rootView
				.findViewById(R.id.llBackground);
		ticketIcon = (ImageView) rootView.findViewById(R.id.imageTicketIcon);
		useCouponButton = (Button) rootView.findViewById(R.id.btUseCoupon);
	}

	public MyTicketListItemView(Context context) {
		super(context);
		initViews();
	}

	public MyTicketListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public MyTicketListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/** data初始化 **/
	public void setData(Ticket newTicket) {
		// Null is ignored, and the previously shown ticket stays on screen.
		if (null == newTicket) {
			return;
		}
		this.ticket = newTicket;
		refreshView();
	}

	/** view inflate **/
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		refreshView();
	}

}
