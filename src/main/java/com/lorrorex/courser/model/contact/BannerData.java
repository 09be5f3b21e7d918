/*
 * Response wrapper carrying the banner list plus the inherited status and error fields.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class BannerData extends ContractBase {

	public List<Banner> banners;

	public List<Banner> getBanners() {
		return banners;
	}

}
