/*
 * Carries the package target list as plain strings plus a DataListSection. Nothing here parses or
 * checks the values, so section_count need not match the number of sections held.
 */
package com.brilavik.common.network.data;

/**
 * The package target list: the raw body, its header values and its sections.
 */
public class DataNTPkgAgList {
	private String package_info = "";
	private String version = "";
	private String error_code = "";
	private String section_count = "";
	private DataListSection listSection = new DataListSection();

	public String getPackage_info() { return package_info; }
	public void setPackage_info(String package_info) { this.package_info = package_info; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getError_code() { return error_code; }
	public void setError_code(String error_code) { this.error_code = error_code; }
	public String getSection_count() { return section_count; }
	public void setSection_count(String section_count) { this.section_count = section_count; }
	public DataListSection getListSection() { return listSection; }
	public void setListSection(DataListSection listSection) { this.listSection = listSection; }

	public void clear() {
		package_info = "";
		version = "";
		error_code = "";
		section_count = "";
		// A fresh list is put in rather than the old one being cleared, so a list taken earlier
		// from getListSection keeps its sections.
		listSection = new DataListSection();
	}

	@Override
	public String toString() {
		// package_info, the raw body, is left out of this string.
		return "DataNTPkgAgList [version=" + version + ", error_code=" + error_code + ", section_count=" + section_count
				+ ", listSection=" + listSection + "]";
	}
}
