/*
 * Parses a "pkginfo" JSON response into a DataNTPkgAgList. It reads the top-level version, error
 * code and section count, then turns each entry of the "section" array into a DataSection holding
 * its "ad" array as DataAD entries. The result object is kept between calls and cleared before
 * reuse, so one parser instance holds only the latest parse, which getResult returns. doParser
 * returns false when "pkginfo" is missing or null, and true otherwise, even when sections or ads
 * are absent.
 */
package com.brilavik.common.network.parser;

import android.content.Context;

import com.brilavik.common.MzLog;
import com.brilavik.common.network.data.DataAD;
import com.brilavik.common.network.data.DataListAD;
import com.brilavik.common.network.data.DataListSection;
import com.brilavik.common.network.data.DataNTPkgAgList;
import com.brilavik.common.network.data.DataSection;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserPkgAgList extends ParserNTCommonResponse {
	/**
	 * Created on the first parse and reused afterwards; getResult returns null before any parse.
	 */
	private DataNTPkgAgList data;

	@Override
	public boolean doParser(Context context, InputStream is) throws Exception {
		
		if (data == null) {
			data = new DataNTPkgAgList();
		} else {
			data.clear();
		}
		
		String jsonString = convertStreamToString(is);
		MzLog.ntlog("jsonToString : " + jsonString);
		
		// new JSONObject throws JSONException when the body isn't a JSON object, and that
		// exception propagates out of doParser to the caller.
		JSONObject objPkg = getObject(new JSONObject(jsonString), "pkginfo");
		// The raw body is stored before the pkginfo check, so it is kept even when the parse
		// returns false.
		data.setPackage_info(jsonString);
		
		if (objPkg == null || "".equals(objPkg)) {
			MzLog.datalog(data.toString());
			return false;
        } else {
        	data.setVersion(getString(objPkg, "version"));
        	data.setError_code(getString(objPkg, "error_code"));
        	data.setSection_count(getString(objPkg, "section_count"));
        	
        	JSONArray arySection = getJSONArray(objPkg, "section");
        	
        	// A section list is set on every successful parse; it is empty when "section" is
        	// missing, null or has no entries.
        	DataListSection listSection = new DataListSection();
        	
        	if (arySection != null) {
        		int size = arySection.length();
        		
        		if (size > 0) {
        			for (int i = 0; i<size; i++) {
        				DataSection dataSection = new DataSection();
        				JSONObject objSection = getObject(arySection, i);
        				
        				dataSection.setPublisher_no(getString(objSection, "publisher_no"));
        				dataSection.setMedia_no(getString(objSection, "media_no"));
        				dataSection.setSection_no(getString(objSection, "section_no"));
        				dataSection.setAd_count(getString(objSection, "ad_count"));
        				
        				JSONArray aryAd = getJSONArray(objSection, "ad");
        				DataListAD ad = new DataListAD();
        				
        				if (aryAd != null){
        					
        					int adSize = aryAd.length();
        					
        					if (adSize > 0) {
        						for (int j = 0; j<adSize; j++) {
        							JSONObject objAd = getObject(aryAd, j);
        							
        							// Null ad entries are dropped, so the list can be shorter than
        							// both the array and ad_count.
        							if (objAd != null ) {
        								DataAD dataAD = new DataAD();
        								
        								dataAD.setAd_group_no(getString(objAd, "ad_group_no"));
        								dataAD.setPkg_target(getString(objAd, "pkg_target"));
        								dataAD.setPkg_target_list(getString(objAd, "pkg_target_list"));
        								dataAD.setPkg_filter(getString(objAd, "pkg_filter"));
        								dataAD.setPkg_filter_list(getString(objAd, "pkg_filter_list"));
        								
        								ad.add(dataAD);
        							}
        							
        						}
        					}
        					
        				}
        				// Each section gets its own ad list, which is empty when "ad" is missing
        				// or null.
        				dataSection.setListAD(ad);
        				listSection.add(dataSection);
        			}
        		}
        	}
        	
        	data.setListSection(listSection);
		}
		MzLog.datalog(data.toString());
		
		return true;
	}

	@Override
	public Object getResult() {
		return data;
	}

}
