/*
 * Banner entry that is parsed from responses and also stored by ORMLite in the banner_info table.
 * Its cover is kept as a foreign ImageInfo row and refreshed when the banner is loaded. Equality
 * and hashing use the server id, not the generated database key.
 */
package com.lorrorex.courser.model.contact;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "banner_info")
public class Banner {
	public static final int BANNER_TYPE_VIDEO = 1;

	public static final int BANNER_TYPE_WAP = 2;

	@SuppressWarnings("unused")
	private static final String TAG = "Banner";

	@Expose
	@DatabaseField(generatedId = true)
	public int banner_info_id;

	@DatabaseField
	public String description;

	@DatabaseField
	public String forward;

	@DatabaseField
	public int id;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public ImageInfo cover;

	@DatabaseField
	public String title;

	@DatabaseField
	public int type;

	@DatabaseField
	public String url;

	@Override
	public boolean equals(Object o) {
		if (o instanceof Banner) {
			Banner banner = (Banner) o;
			return banner.id == id;
		}
		// Any object that is not a Banner falls back to Object's identity comparison.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return id;
	}
}
