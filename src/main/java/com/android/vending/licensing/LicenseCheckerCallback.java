package com.android.vending.licensing;

/**
 * Told by a licence checker how the check ended.
 */
public interface LicenseCheckerCallback {
	/** Errors that stop a check before the licence server is asked. */
	enum ApplicationErrorCode {
		INVALID_PUBLIC_KEY
	}

	void allow();

	void dontAllow();

	void applicationError(ApplicationErrorCode errorCode);

	void newAllow();

	void newDontAllow();
}
