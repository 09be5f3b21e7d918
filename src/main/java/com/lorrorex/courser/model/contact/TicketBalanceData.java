/*
 * Holds a list of tickets and merges further lists into it with addMore.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class TicketBalanceData extends ContractBase {

	public List<Ticket> tickets;

	public List<Ticket> getTickets() {
		return tickets;
	}

	public int getCurrentSize() {
		return tickets == null ? 0 : tickets.size();
	}

	public void clear() {
		if (tickets != null) {
			tickets.clear();
		}
	}

	/**
	 * Ticket does not override equals, so contains matches only the same object instance and a
	 * separately built ticket with identical fields is appended again. A null or empty current
	 * list adopts the incoming list by reference.
	 */
	public void addMore(TicketBalanceData teacherFansData) {
		if (teacherFansData == null) {
			return;
		}
		if (this.tickets == null || this.tickets.size() == 0) {
			this.tickets = teacherFansData.tickets;
		} else if (teacherFansData.tickets != null) {
			for (Ticket t : teacherFansData.tickets) {
				if (!this.tickets.contains(t)) {
					this.tickets.add(t);
				}
			}
		}
	}

}
