package com.android.vending.licensing;

import android.content.Context;

/**
 * LicenseChecker01 under the number that LicenseServerActivity's Start05 uses.
 */
public class LicenseChecker05 extends LicenseChecker01 {
	public LicenseChecker05(Context context, Policy policy, String encodedPublicKey, String deviceId) {
		super(context, policy, encodedPublicKey, deviceId);
	}
}
