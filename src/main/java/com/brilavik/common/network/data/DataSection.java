/*
 * Holds one section's numbers and ad count as strings, with its ads in a DataListAD that starts
 * empty; ad_count is stored as given and is never compared with the list's size here.
 */
package com.brilavik.common.network.data;

/**
 * One section of the package target list and its ads.
 */
public class DataSection {
	private String publisher_no = "";
	private String media_no = "";
	private String section_no = "";
	private String ad_count = "";
	private DataListAD listAD = new DataListAD();

	public String getPublisher_no() { return publisher_no; }
	public void setPublisher_no(String publisher_no) { this.publisher_no = publisher_no; }
	public String getMedia_no() { return media_no; }
	public void setMedia_no(String media_no) { this.media_no = media_no; }
	public String getSection_no() { return section_no; }
	public void setSection_no(String section_no) { this.section_no = section_no; }
	public String getAd_count() { return ad_count; }
	public void setAd_count(String ad_count) { this.ad_count = ad_count; }
	public DataListAD getListAD() { return listAD; }
	public void setListAD(DataListAD listAD) { this.listAD = listAD; }

	@Override
	public String toString() {
		// listAD prints through ArrayList's toString, so the DataAD strings appear between square
		// brackets, separated by commas.
		return "DataSection [publisher_no=" + publisher_no + ", media_no=" + media_no + ", section_no=" + section_no
				+ ", ad_count=" + ad_count + ", listAD=" + listAD + "]";
	}
}
