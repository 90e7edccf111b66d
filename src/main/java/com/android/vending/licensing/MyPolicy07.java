package com.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Policy that keeps the last licensing server response in obfuscated
 * preferences and decides access from that cached data.
 */
public class MyPolicy07 implements Policy {
    private static final String DEFAULT_VALUE_STRING = "0";

    private LicenseDialogCallback mDialogCallback;

    /** Value the cached magic has to match before access is granted. */
    private String mDID;
    /** Access is refused until this has been set. */
    public boolean mFirstConnection;

    public static long DAYMAXRETRYLIMIT = 10;
    public static final long MILLIS_PER_MINUTE = 60 * 1000;

    /** How long a NOT_LICENSED or RETRY response stays good for: one minute. */
    private static final long LASTRESPONS_MILLS_GOODFOR = 1*60000;

    /** The cached license data. */
    public CacheData mCacheData;

    /**
     * @param context The context for the current application
     * @param obfuscator An obfuscator to be used with preferences.
     */
    public MyPolicy07(Context context, Obfuscator obfuscator, String appID, LicenseDialogCallback iDialogCallback) {
	mDialogCallback = iDialogCallback;

	SharedPreferences sp = context.getSharedPreferences("com.android.vending.licensing.eapref",
		Context.MODE_PRIVATE);

	mCacheData = new CacheData();

	mCacheData.mPreferences = new PreferenceObfuscator(sp, obfuscator);
	// Restore the cached values, falling back to RETRY and "0".
	mCacheData.mLastResponse = LicenseResponse.valueOf(mCacheData.mPreferences.getString("LR", LicenseResponse.RETRY.toString()));
	// Long.parseLong throws NumberFormatException for a stored value that is not a decimal number,
	// as valueOf above throws for an unknown response name.
	mCacheData.mValidityTimestamp = Long.parseLong(mCacheData.mPreferences
		.getString("GST", DEFAULT_VALUE_STRING));
	mCacheData.mMagic1 = mCacheData.mPreferences.getString("MJ1",DEFAULT_VALUE_STRING);
	mCacheData.mLastSuccessfulTimestamp = Long.parseLong(mCacheData.mPreferences.getString("LST",DEFAULT_VALUE_STRING));
	mDID = appID;
	// Reset on every construction and never read from preferences.
	mFirstConnection = false;

	mDialogCallback = iDialogCallback;
    }

    @Override
    public CacheData getCacheData() {
    	return this.mCacheData;
    }

    @Override
    public void setFirstConnection(boolean iTF) {
		mFirstConnection = iTF;
    }

    @Override
    public void SecurityCheckPoint1(String iDID) {
    	mCacheData.setMagic1(iDID);

    }

    /**
     * Process Server Response: Responsible for setting reasons on why to allow or deny access.
     * 1.) Setting LastResponse Valid, Retry, NotLicensed
     * 2.) Setting the ValidTill time update, used for Valid Response.
     * 3.) Save the cacheData into storage so it is initialized next time
     *
     * @param response the result from validating the server response
     * @param rawData the raw server response data
     */
    @Override
    public void processServerResponse(Policy.LicenseResponse response, ResponseData rawData) {

		// Process by case.
		if (response == Policy.LicenseResponse.LICENSED){
			// Extras are read only for LICENSED; without a GST key, null reaches
			// setValidityTimestamp.
			Map<String, String> extras = decodeExtras(rawData.extra);
			mCacheData.mLastResponse = response;
			mCacheData.setValidityTimestamp(extras.get("GST"));
		}else if(response == Policy.LicenseResponse.NOT_LICENSED){
			mCacheData.setValidityTimestamp(0 + "");   // 0 for no license
		}

	// A RETRY response reaches this with its stored validity timestamp untouched.
	mCacheData.setLastResponse(response);
	mCacheData.mPreferences.commit();
    }


    /**
     * Whether or not to allow access to the application.
     *
     * @return true if access is allowed
     */
    @Override
    public boolean allowAccess() {
    // Never grant access before the first connection
    if(!mFirstConnection){
		return false;
    }

	long now = System.currentTimeMillis();
	if (mCacheData.mLastResponse == LicenseResponse.LICENSED) {
	    // Inclusive bound: the license still holds at the exact stored millisecond.
	    if (now <= mCacheData.mValidityTimestamp && mCacheData.getMagic1().equals(mDID)) {
	    	//LAST SUCCESS
	    	mCacheData.setLastSuccessfulTimestamp(now);
	    	// Saved before LicOk runs.
	    	mCacheData.mPreferences.commit();
	    	mDialogCallback.LicOk();
		    return true;
		}

	}else if (mCacheData.mLastResponse == LicenseResponse.NOT_LICENSED && now < (mCacheData.mLastResponseTime + LASTRESPONS_MILLS_GOODFOR)){

		// A NOT_LICENSED answer counts for one minute: given at 1,000,000 ms, it applies until
		// 1,059,999. Zeroing the success time makes a later RETRY deny.
		mCacheData.setLastSuccessfulTimestamp(0);
		mCacheData.mPreferences.commit();
		mDialogCallback.LicNotLic();
		return false;

	}else if(mCacheData.mLastResponse == LicenseResponse.RETRY && now < (mCacheData.mLastResponseTime + LASTRESPONS_MILLS_GOODFOR)) {
	    // A RETRY response only grants access after an earlier success.
	    if(mCacheData.getLastSuccessfulTimestamp( )== 0 ){
		mDialogCallback.LicNoRetry();
		return false;
	    }

		// Writes mDID as the magic that the LICENSED branch compares against; the commit below
		// persists it.
		SecurityCheckPoint1(mDID);
		//LAST SUCCESS
		mDialogCallback.LicOk();
		mCacheData.mPreferences.commit();
		return true;
	}
	// Reached for expired or mismatched LICENSED data and for NOT_LICENSED or RETRY older than one
	// minute.
	return false;
    }

    /**
     * Parses out the extras from the URL encoded format received from the
     * server.
     *
     * @param encodedExtras the extras returned by the server.
     * @return a Map of key, values.
     */
    private Map<String, String> decodeExtras(String encodedExtras) {
	Map<String, String> results = new HashMap<String, String>();
	try {
	    // The leading "?" makes the whole string the URI query: "a=1&b=2" gives {a=1, b=2}; for a
	    // repeated name the last value wins.
	    URI rawExtras = new URI("?" + encodedExtras);
	    for (NameValuePair item : URLEncodedUtils.parse(rawExtras, "UTF-8")) {
		results.put(item.getName(), item.getValue());
	    }
	} catch (URISyntaxException e) {
	    // Malformed extras leave the map empty.
	}
	return results;
    }

}
