package com.android.vending.licensing;

/**
 * AESObfuscator01 under the number that LicenseServerActivity's Start03 uses.
 */
public class AESObfuscator03 extends AESObfuscator01 {
	public AESObfuscator03(byte[] salt, String applicationId, String deviceId) {
		super(salt, applicationId, deviceId);
	}
}
