package com.android.vending.licensing;

import android.content.Context;

/**
 * LicenseChecker01 under the number that LicenseServerActivity's Start06 uses.
 */
public class LicenseChecker06 extends LicenseChecker01 {
	public LicenseChecker06(Context context, Policy policy, String encodedPublicKey, String deviceId) {
		super(context, policy, encodedPublicKey, deviceId);
	}
}
