package com.android.vending.licensing;

/**
 * Turns a stored preference value into an unreadable one and back.
 */
public interface Obfuscator {
	String obfuscate(String original);

	/** @throws ValidationException when the value was not obfuscated by this obfuscator */
	String unobfuscate(String obfuscated) throws ValidationException;
}
