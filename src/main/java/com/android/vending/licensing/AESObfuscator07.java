package com.android.vending.licensing;

/**
 * AESObfuscator01 under the number that LicenseServerActivity's Start07 uses.
 */
public class AESObfuscator07 extends AESObfuscator01 {
	public AESObfuscator07(byte[] salt, String applicationId, String deviceId) {
		super(salt, applicationId, deviceId);
	}
}
