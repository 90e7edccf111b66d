package com.android.vending.licensing;

/**
 * AESObfuscator01 under the number that LicenseServerActivity's Start04 uses.
 */
public class AESObfuscator04 extends AESObfuscator01 {
	public AESObfuscator04(byte[] salt, String applicationId, String deviceId) {
		super(salt, applicationId, deviceId);
	}
}
