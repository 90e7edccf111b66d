package com.android.vending.licensing;

/**
 * Told by the policy what allowAccess decided, so the matching dialog state can follow.
 */
public interface LicenseDialogCallback {
	void LicNotLic();

	void LicNoRetry();

	void LicOk();
}
