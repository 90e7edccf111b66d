// Stands for the licence server that LicenseChecker asks (the app store's licensing service).
// There is no store here and no purchase, so it ALWAYS answers NOT_LICENSED.
package com.android.vending.licensing.server;

import com.android.vending.licensing.Policy;
import com.android.vending.licensing.ResponseData;

/**
 * The licence server stand-in: no application is licensed on any device.
 */
public final class LicenseServer {
	private LicenseServer() {
	}

	/**
	 * Answers whether packageName is licensed on deviceId, and fills data with the answer's
	 * extras (none for a refusal).
	 */
	public static Policy.LicenseResponse check(String packageName, String deviceId, ResponseData data) {
		data.extra = "";
		return Policy.LicenseResponse.NOT_LICENSED;
	}
}
