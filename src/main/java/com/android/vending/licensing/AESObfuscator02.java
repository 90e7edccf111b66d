package com.android.vending.licensing;

/**
 * AESObfuscator01 under the number that LicenseServerActivity's Start02 uses.
 */
public class AESObfuscator02 extends AESObfuscator01 {
	public AESObfuscator02(byte[] salt, String applicationId, String deviceId) {
		super(salt, applicationId, deviceId);
	}
}
