package com.android.vending.licensing;

/**
 * A licence checker as LicenseServerActivity uses it.
 */
public interface LicenseCheckerInterface {
	void checkAccess(LicenseCheckerCallback callback);

	void onDestroy();
}
