package com.android.vending.licensing;

import android.content.Context;

/**
 * LicenseChecker01 under the number that LicenseServerActivity's Start04 uses.
 */
public class LicenseChecker04 extends LicenseChecker01 {
	public LicenseChecker04(Context context, Policy policy, String encodedPublicKey, String deviceId) {
		super(context, policy, encodedPublicKey, deviceId);
	}
}
