package com.android.vending.licensing;

import android.content.Context;

/**
 * LicenseChecker01 under the number that LicenseServerActivity's Start07 uses.
 */
public class LicenseChecker07 extends LicenseChecker01 {
	public LicenseChecker07(Context context, Policy policy, String encodedPublicKey, String deviceId) {
		super(context, policy, encodedPublicKey, deviceId);
	}
}
