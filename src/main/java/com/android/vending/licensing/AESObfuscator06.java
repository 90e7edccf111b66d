package com.android.vending.licensing;

/**
 * AESObfuscator01 under the number that LicenseServerActivity's Start06 uses.
 */
public class AESObfuscator06 extends AESObfuscator01 {
	public AESObfuscator06(byte[] salt, String applicationId, String deviceId) {
		super(salt, applicationId, deviceId);
	}
}
