/*
 * Holds a list of video ids alongside the inherited status fields.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class VideoAllIds extends ContractBase {
	
	public List<Integer> videos;
}
