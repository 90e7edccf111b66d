package com.renmelor.licensing;

/**
 * Told by LicenseServerActivity how the licence check ended: start the application, or end it.
 */
public interface ILicenseServerActivityCallback {
	void onLicenseResultStart();

	void onLicenseResultEnd();
}
