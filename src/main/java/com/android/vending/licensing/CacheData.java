package com.android.vending.licensing;

/**
 * The licence data a policy keeps; each setter also puts the value into the obfuscated
 * preferences, which the policy commits.
 */
public class CacheData {
	public PreferenceObfuscator mPreferences;
	public Policy.LicenseResponse mLastResponse;
	/** When the last response was set, in milliseconds; not stored. */
	public long mLastResponseTime;
	public long mValidityTimestamp;
	public long mLastSuccessfulTimestamp;
	public String mMagic1;

	public void setLastResponse(Policy.LicenseResponse response) {
		mLastResponseTime = System.currentTimeMillis();
		mLastResponse = response;
		mPreferences.putString("LR", response.toString());
	}

	/** A value that is no decimal number gives 0, a validity already past. */
	public void setValidityTimestamp(String validityTimestamp) {
		try {
			mValidityTimestamp = Long.parseLong(validityTimestamp);
		} catch (NumberFormatException e) {
			mValidityTimestamp = 0;
		}
		mPreferences.putString("GST", Long.toString(mValidityTimestamp));
	}

	public void setLastSuccessfulTimestamp(long timestamp) {
		mLastSuccessfulTimestamp = timestamp;
		mPreferences.putString("LST", Long.toString(timestamp));
	}

	public long getLastSuccessfulTimestamp() {
		return mLastSuccessfulTimestamp;
	}

	public void setMagic1(String magic) {
		mMagic1 = magic;
		mPreferences.putString("MJ1", magic);
	}

	public String getMagic1() {
		return mMagic1;
	}
}
