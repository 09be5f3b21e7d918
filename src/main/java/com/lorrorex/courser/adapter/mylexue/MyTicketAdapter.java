/*
 * Lists tickets from a list set with setTickets, which replaces the list and refreshes the view.
 * Rows are MyTicketListItemView objects, built in code or recycled, and each is given its ticket.
 */
package com.lorrorex.courser.adapter.mylexue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.Ticket;
import com.lorrorex.courser.view.mylexue.MyTicketListItemView;

import java.util.List;

/**
 * 卡券列表(A)
 * 
 * 
 */
public class MyTicketAdapter extends DataAdapter<Ticket> {

	private Context context;
	private List<Ticket> tickets;

	public MyTicketAdapter(Context context) {
		super(context);
		this.context = context;
	}

	public Ticket getTicket(int position) {
		// Null for a null list or for a position at or beyond the size.
		if (tickets != null && tickets.size() > position) {
			return tickets.get(position);
		}

		return null;
	}

	public void setTickets(List<Ticket> tickets) {
		this.tickets = tickets;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tickets == null ? 0 : tickets.size();
	}

	@Override
	public Object getItem(int position) {
		return getTicket(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyTicketListItemView view = null;
		if (convertView != null) {
			view = (MyTicketListItemView) convertView;
		} else {
			view = new MyTicketListItemView(context);
		}

		// The ticket is set on every bind, so recycled rows show the current ticket, or null when
		// none is found.
		view.setData(getTicket(position));

		return view;
	}
}
