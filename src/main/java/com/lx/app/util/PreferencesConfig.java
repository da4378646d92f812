package com.lx.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (signed-in member, guide, selected city, access token, picked image
 * paths), kept in one SharedPreferences file.
 */
public class PreferencesConfig {

	private static final String FILE_NAME = "lx_config";

	private SharedPreferences preferences;

	public PreferencesConfig(Context context) {
		preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return the saved value, or null when none is saved under the key
	 */
	public String getString(String key) {
		return preferences.getString(key, null);
	}

	/**
	 * Saving null removes the key, so a later getString returns null.
	 */
	public void setString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
