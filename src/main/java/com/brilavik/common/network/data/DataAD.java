/*
 * Holds the five text fields of one ad. Each field starts as an empty string, so an ad whose
 * setters were never called reads as empty rather than null; toString lists all five.
 */
package com.brilavik.common.network.data;

/**
 * One ad of a section of the package target list.
 */
public class DataAD {
	private String ad_group_no = "";
	private String pkg_target = "";
	private String pkg_target_list = "";
	private String pkg_filter = "";
	private String pkg_filter_list = "";

	public String getAd_group_no() { return ad_group_no; }
	public void setAd_group_no(String ad_group_no) { this.ad_group_no = ad_group_no; }
	public String getPkg_target() { return pkg_target; }
	public void setPkg_target(String pkg_target) { this.pkg_target = pkg_target; }
	public String getPkg_target_list() { return pkg_target_list; }
	public void setPkg_target_list(String pkg_target_list) { this.pkg_target_list = pkg_target_list; }
	public String getPkg_filter() { return pkg_filter; }
	public void setPkg_filter(String pkg_filter) { this.pkg_filter = pkg_filter; }
	public String getPkg_filter_list() { return pkg_filter_list; }
	public void setPkg_filter_list(String pkg_filter_list) { this.pkg_filter_list = pkg_filter_list; }

	/**
	 * Fields print in declaration order, so inside DataSection's listAD string each ad appears in
	 * this form between the list's brackets.
	 */
	@Override
	public String toString() {
		return "DataAD [ad_group_no=" + ad_group_no + ", pkg_target=" + pkg_target + ", pkg_target_list=" + pkg_target_list
				+ ", pkg_filter=" + pkg_filter + ", pkg_filter_list=" + pkg_filter_list + "]";
	}
}
