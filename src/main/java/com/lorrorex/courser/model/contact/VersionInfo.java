/*
 * Holds app version details (version string, forced-update flag, publish time and download url)
 * alongside the inherited status and error_info, which toString also prints.
 */
package com.lorrorex.courser.model.contact;

public class VersionInfo extends ContractBase {
	
	public String app_version;
	
	public boolean force_update;
	
	public long publish_time;
	
	public String download_url;
	
	@Override
	public String toString() {
		return "VersionInfo [status=" + status + ", error_info=" + error_info
				+ ", app_version=" + app_version + ", force_update="
				+ force_update + ", publish_time=" + publish_time
				+ ", download_url=" + download_url + "]";
	}
	
}
