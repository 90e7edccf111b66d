package com.android.vending.licensing;

/**
 * AESObfuscator01 under the number that LicenseServerActivity's Start05 uses.
 */
public class AESObfuscator05 extends AESObfuscator01 {
	public AESObfuscator05(byte[] salt, String applicationId, String deviceId) {
		super(salt, applicationId, deviceId);
	}
}
