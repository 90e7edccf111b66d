package com.ea.googleplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;

/**
 * Runs the Google Play Games sign-in for MultiplayerBaseActivity: connects on start, reports the
 * outcome to the listener, resolves a failed sign-in only when the user asked for it, and keeps
 * an invitation that came with the connection.
 */
public class MultiplayerHelper implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/** Request code of the sign-in resolution (MultiplayerActivity.onActivityResult knows it). */
	static final int RC_RESOLVE = 9001;

	/** Told how a sign-in ended. */
	public interface MultiplayerHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/** Why a sign-in failed: the service's error code and the sign-in screen's result. */
	public static class SignInFailureReason {
		public static final int NO_ACTIVITY_RESULT_CODE = -100;
		int mServiceErrorCode = 0;
		int mActivityResultCode = NO_ACTIVITY_RESULT_CODE;

		public SignInFailureReason(int serviceErrorCode, int activityResultCode) {
			mServiceErrorCode = serviceErrorCode;
			mActivityResultCode = activityResultCode;
		}

		public int getServiceErrorCode() {
			return mServiceErrorCode;
		}

		public int getActivityResultCode() {
			return mActivityResultCode;
		}

		@Override
		public String toString() {
			return "SignInFailureReason(serviceErrorCode:" + mServiceErrorCode + ", activityResultCode:"
					+ mActivityResultCode + ")";
		}
	}

	Activity mActivity = null;
	MultiplayerHelperListener mListener = null;
	GoogleApiClient mGoogleApiClient = null;

	boolean mConnecting = false;
	boolean mExpectingResolution = false;
	boolean mUserInitiatedSignIn = false;
	boolean mConnectOnStart = true;
	ConnectionResult mConnectionResult = null;
	SignInFailureReason mSignInFailureReason = null;

	// The invitation that came with the connection (MultiplayerActivity also writes these).
	String mInvitationId = null;
	int mInvitationVersion = -1;
	Invitation mInvitation = null;

	boolean mDebugLog = false;
	String mDebugTag = "MultiplayerHelper";

	public MultiplayerHelper(Activity activity) {
		mActivity = activity;
	}

	/** Builds the games client; the other client flags have no service here. */
	public void setup(MultiplayerHelperListener listener, int clientsToUse, String... additionalScopes) {
		mListener = listener;
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		if ((clientsToUse & MultiplayerBaseActivity.CLIENT_GAMES) != 0) {
			builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
		}
		if (additionalScopes != null) {
			for (String scope : additionalScopes) {
				builder.addScope(new Scope(scope));
			}
		}
		mGoogleApiClient = builder.build();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public boolean hasSignInError() {
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError() {
		return mSignInFailureReason;
	}

	public void enableDebugLog(boolean enabled, String tag) {
		mDebugLog = enabled;
		mDebugTag = tag;
	}

	void debugLog(String message) {
		if (mDebugLog) {
			Log.d(mDebugTag, message);
		}
	}

	public void onStart(Activity activity) {
		mActivity = activity;
		// While the sign-in screen is up, its answer decides what happens next.
		if (mConnectOnStart && !mExpectingResolution) {
			connect();
		}
	}

	public void onStop() {
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
		mConnecting = false;
	}

	void connect() {
		if (mGoogleApiClient.isConnected() || mConnecting) {
			return;
		}
		debugLog("Connecting client.");
		mConnecting = true;
		mGoogleApiClient.connect();
	}

	public void reconnectClients(int whichClients) {
		if ((whichClients & MultiplayerBaseActivity.CLIENT_GAMES) != 0) {
			mGoogleApiClient.disconnect();
			mConnecting = false;
			connect();
		}
	}

	/** Disconnects without signing out; the next start connects again. */
	public void killConnections() {
		mGoogleApiClient.disconnect();
		mConnecting = false;
		mConnectionResult = null;
		mUserInitiatedSignIn = false;
	}

	public void beginUserInitiatedSignIn() {
		if (mGoogleApiClient.isConnected()) {
			notifyListener(true);
			return;
		}
		mConnectOnStart = true;
		mUserInitiatedSignIn = true;
		mSignInFailureReason = null;
		if (mConnectionResult != null) {
			resolveConnectionResult();
		} else {
			connect();
		}
	}

	public void signOut() {
		if (!mGoogleApiClient.isConnected()) {
			return;
		}
		Games.signOut(mGoogleApiClient);
		mConnectOnStart = false;
		mConnecting = false;
		mGoogleApiClient.disconnect();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_RESOLVE) {
			return;
		}
		mExpectingResolution = false;
		if (responseCode == Activity.RESULT_OK) {
			mConnectionResult = null;
			connect();
		} else if (responseCode == Activity.RESULT_CANCELED) {
			// Cancelling is no error; the user signs in later through the button.
			mUserInitiatedSignIn = false;
			mConnectOnStart = false;
			mConnectionResult = null;
			mGoogleApiClient.disconnect();
			notifyListener(false);
		} else {
			giveUp(new SignInFailureReason(mConnectionResult.getErrorCode(), responseCode));
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("onConnected");
		mConnecting = false;
		mConnectionResult = null;
		mSignInFailureReason = null;
		mUserInitiatedSignIn = false;
		if (connectionHint != null) {
			Invitation invitation = connectionHint.getParcelable(Multiplayer.EXTRA_INVITATION);
			if (invitation != null) {
				mInvitation = invitation;
				mInvitationId = invitation.getInvitationId();
				mInvitationVersion = invitation.getVariant();
			}
		}
		notifyListener(true);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		mConnecting = false;
		connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("onConnectionFailed " + result);
		mConnecting = false;
		mConnectionResult = result;
		if (mUserInitiatedSignIn) {
			resolveConnectionResult();
		} else {
			notifyListener(false);
		}
	}

	void resolveConnectionResult() {
		if (mExpectingResolution) {
			return;
		}
		if (mConnectionResult.hasResolution()) {
			try {
				mExpectingResolution = true;
				mConnectionResult.startResolutionForResult(mActivity, RC_RESOLVE);
			} catch (IntentSender.SendIntentException e) {
				mExpectingResolution = false;
				connect();
			}
		} else {
			giveUp(new SignInFailureReason(mConnectionResult.getErrorCode(), SignInFailureReason.NO_ACTIVITY_RESULT_CODE));
		}
	}

	void giveUp(SignInFailureReason reason) {
		mConnectOnStart = false;
		mConnecting = false;
		mUserInitiatedSignIn = false;
		mSignInFailureReason = reason;
		mGoogleApiClient.disconnect();
		notifyListener(false);
	}

	void notifyListener(boolean success) {
		if (mListener != null) {
			if (success) {
				mListener.onSignInSucceeded();
			} else {
				mListener.onSignInFailed();
			}
		}
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public int getInvitationVersion() {
		return mInvitationVersion;
	}

	public void resetInvitation() {
		mInvitationId = null;
		mInvitationVersion = -1;
		mInvitation = null;
	}

	public void showAlert(String title, String message) {
		new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
				.setNeutralButton(android.R.string.ok, null).create().show();
	}

	public void showAlert(String message) {
		new AlertDialog.Builder(mActivity).setMessage(message)
				.setNeutralButton(android.R.string.ok, null).create().show();
	}
}
