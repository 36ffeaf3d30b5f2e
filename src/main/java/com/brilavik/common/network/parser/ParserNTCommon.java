/*
 * Base for network response parsers. A subclass implements doParser to read an InputStream into
 * its own result object, which it exposes through getResult, and builds on the protected helpers
 * here. convertStreamToString drains the stream and closes it. The JSON getters check that a key
 * is present and not null before reading it, log the key when it isn't, and fall back to "", 0 or
 * null.
 */
package com.brilavik.common.network.parser;

import android.content.Context;

import com.brilavik.common.MzLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ParserNTCommon {
	
	public abstract boolean doParser(Context context, InputStream is)throws Exception;
	public abstract Object getResult();

	/**
	 * Reads one byte at a time until read returns -1. On an IOException it logs and returns the
	 * bytes read so far, so a cut-off body comes back as a shorter string rather than an
	 * exception. toString decodes with the platform default charset.
	 */
	protected static String convertStreamToString(InputStream is){
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	 
	    try{
	        int i = is.read();
	        while(i != -1) { 
	            baos.write(i);
	            i = is.read();
	        }
	    }catch(IOException e){
	    	MzLog.datalog(e.getMessage());
	    }finally{
	        // The stream is closed here in every case, so callers must not use it again after this
	        // call.
	        try{
	            is.close();
	        } catch(IOException e){
	        	MzLog.datalog(e.getMessage());
	        }
	    }
	 
	    return baos.toString();
	}
	
	protected boolean has(JSONObject json, String key){
		if(json.has(key)){
			return true;
		}else{
			MzLog.datalog(key + " : don't has");
			return false;
		}
		
	}
	protected boolean isNotNull(JSONObject json, String key){
		if(!json.isNull(key)){
			return true;
		}else{
			MzLog.datalog(key + " : is null");
			return false;
		}
		
	}
	
	/**
	 * Both checks must pass, so a key mapped to JSON null returns "" instead of reading the null
	 * value.
	 */
	protected String getString(JSONObject json, String key) throws JSONException{
		if (has(json, key) && isNotNull(json, key)) {
			return json.getString(key);
		} 
		return "";
	}
	
	/**
	 * The presence checks don't check the type, so getInt can still throw JSONException when the
	 * value can't be coerced to an int, such as "abc".
	 */
	protected int getInt(JSONObject json, String key) throws JSONException{
		if (has(json, key) && isNotNull(json, key)) {
			return json.getInt(key);
		} 
		return 0;
	}
	
	protected long getLong(JSONObject json, String key) throws JSONException{
		if (has(json, key) && isNotNull(json, key)) {
			return json.getLong(key);
		} 
		return 0;
	}
	
	protected JSONArray getJSONArray(JSONObject json, String key) throws JSONException{
		if (has(json, key) && isNotNull(json, key)) {
			return json.getJSONArray(key);
		} 
		return null;
	}
	
	protected JSONObject getObject(JSONObject json, String key) throws JSONException{
		if (has(json, key) && isNotNull(json, key)) {
			return json.getJSONObject(key);
		} 
		return null;
	}
	
	/**
	 * Returns null for a null array and for an index at or past the length; for a 3-element array,
	 * item 3 logs and returns null. A negative index passes the length check and reaches
	 * getJSONObject.
	 */
	protected JSONObject getObject(JSONArray json, int item) throws JSONException{
		
		if (json != null) {
			if (json.length() > item) {
				return json.getJSONObject(item);
			} else {
				MzLog.datalog("item : don't has.");
			}
			
		} else {
			MzLog.datalog("item : is null");
		}
		
		return null;
	}
}
