package com.android.vending.licensing;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Obfuscates with AES under a key derived (PBKDF2) from the salt, the application id and the device
 * id, so a value stays readable after a restart but not for another application or device.
 */
public class AESObfuscator01 implements Obfuscator {
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	/** Put before each value, so a value decrypted under another key is recognised. */
	private static final String MARK = "lic:";

	private final SecretKey mKey;
	private final SecureRandom mRandom = new SecureRandom();

	public AESObfuscator01(byte[] salt, String applicationId, String deviceId) {
		try {
			PBEKeySpec spec = new PBEKeySpec((applicationId + deviceId).toCharArray(), salt, 1024, 256);
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			mKey = new SecretKeySpec(key, "AES");
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

	/** Gives Base64 of a random IV followed by the encrypted mark and value. */
	@Override
	public String obfuscate(String original) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			mRandom.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
			byte[] data = cipher.doFinal((MARK + original).getBytes("UTF-8"));
			byte[] out = new byte[IV_LENGTH + data.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(data, 0, out, IV_LENGTH, data.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String unobfuscate(String obfuscated) throws ValidationException {
		String value;
		try {
			byte[] in = Base64.decode(obfuscated, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(in, 0, IV_LENGTH));
			value = new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
		} catch (Exception e) {
			// Not Base64, too short, or bad padding under this key.
			throw new ValidationException(e.toString());
		}
		if (!value.startsWith(MARK))
			throw new ValidationException("value obfuscated under another key");
		return value.substring(MARK.length());
	}
}
