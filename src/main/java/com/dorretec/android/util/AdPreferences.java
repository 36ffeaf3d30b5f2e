package com.dorretec.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own stored values (the advertising ID among them), in one SharedPreferences file.
 */
public class AdPreferences {
	private final SharedPreferences pref;

	public AdPreferences(Context context) {
		pref = context.getSharedPreferences("dorretec_ad", Context.MODE_PRIVATE);
	}

	public boolean exist(String key) {
		return pref.contains(key);
	}

	public String getString(String key) {
		return pref.getString(key, "");
	}

	public void setString(String key, String value) {
		pref.edit().putString(key, value).commit();
	}
}
