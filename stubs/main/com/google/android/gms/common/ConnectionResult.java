// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Why a connection failed. SIGN_IN_REQUIRED carries a resolution: the sign-in screen, an intent
 * with ACTION_SIGN_IN that the Android system answers.
 */
public final class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;
	public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";

	private final int mErrorCode;
	private final GoogleApiClient mClient;

	public ConnectionResult(int errorCode, GoogleApiClient client) {
		mErrorCode = errorCode;
		mClient = client;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public boolean hasResolution() {
		return mErrorCode == SIGN_IN_REQUIRED;
	}

	/** Opens the sign-in screen; the client's next connect is its answered step. */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (!hasResolution()) {
			throw new IntentSender.SendIntentException("no resolution");
		}
		mClient.resolutionStarted();
		activity.startActivityForResult(new Intent(ACTION_SIGN_IN), requestCode);
	}

	@Override
	public String toString() {
		return "ConnectionResult{" + mErrorCode + "}";
	}
}
