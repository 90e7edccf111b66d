package com.android.vending.licensing;

/**
 * Thrown when an obfuscated value cannot be read back.
 */
public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
