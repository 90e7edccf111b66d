package com.android.vending.licensing;

import android.content.Context;

/**
 * LicenseChecker01 under the number that LicenseServerActivity's Start03 uses.
 */
public class LicenseChecker03 extends LicenseChecker01 {
	public LicenseChecker03(Context context, Policy policy, String encodedPublicKey, String deviceId) {
		super(context, policy, encodedPublicKey, deviceId);
	}
}
