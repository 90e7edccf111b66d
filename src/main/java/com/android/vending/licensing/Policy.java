package com.android.vending.licensing;

/**
 * Decides from the licence server's answers, kept in CacheData, whether the application may run.
 */
public interface Policy {
	/** The licence server's answer. */
	enum LicenseResponse {
		LICENSED, NOT_LICENSED, RETRY
	}

	CacheData getCacheData();

	void setFirstConnection(boolean iTF);

	void SecurityCheckPoint1(String iDID);

	void processServerResponse(LicenseResponse response, ResponseData rawData);

	boolean allowAccess();
}
