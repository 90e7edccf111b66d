package com.android.vending.licensing;

import android.content.SharedPreferences;

/**
 * SharedPreferences whose values pass through an Obfuscator; puts are kept until commit.
 */
public class PreferenceObfuscator {
	private final SharedPreferences mPreferences;
	private final Obfuscator mObfuscator;
	private SharedPreferences.Editor mEditor;

	public PreferenceObfuscator(SharedPreferences sp, Obfuscator o) {
		mPreferences = sp;
		mObfuscator = o;
	}

	public void putString(String key, String value) {
		if (mEditor == null)
			mEditor = mPreferences.edit();
		mEditor.putString(key, mObfuscator.obfuscate(value));
	}

	/** Gives defValue when the key is missing or its value can't be read. */
	public String getString(String key, String defValue) {
		String value = mPreferences.getString(key, null);
		if (value == null)
			return defValue;
		try {
			return mObfuscator.unobfuscate(value);
		} catch (ValidationException e) {
			return defValue;
		}
	}

	public void commit() {
		if (mEditor != null) {
			mEditor.commit();
			mEditor = null;
		}
	}
}
