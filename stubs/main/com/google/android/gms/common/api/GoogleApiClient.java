// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;

/**
 * A connection to the local games service. The device's player must sign in once: until then a
 * connect fails with SIGN_IN_REQUIRED, whose resolution is the sign-in screen. The app connects
 * again only once that screen answered RESULT_OK (and disconnects on a cancel), so a connect
 * after the resolution was started, with no disconnect between, records the sign-in. Answers come
 * later on the main thread, never inside the call.
 */
public class GoogleApiClient {
	/** Account of the device's one local player (also its player id and display name). */
	public static final String LOCAL_ACCOUNT = "Player";
	/** True once the player has signed in on this device; Games.signOut clears it. */
	public static boolean signedIn = false;

	private final String mAccountName;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private boolean mConnecting = false;
	private boolean mConnected = false;
	private boolean mResolutionStarted = false;

	/** Connection results. */
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	/** Connection failures. */
	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/** Builds a client; setAccountName picks another player than the local one. */
	public static final class Builder {
		private final ConnectionCallbacks mCallbacks;
		private final OnConnectionFailedListener mFailedListener;
		private String mAccountName = LOCAL_ACCOUNT;

		public Builder(Context context) {
			this(context, null, null);
		}

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder setAccountName(String accountName) {
			mAccountName = accountName;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mAccountName, mCallbacks, mFailedListener);
		}
	}

	GoogleApiClient(String accountName, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		mAccountName = accountName;
		mCallbacks = callbacks;
		mFailedListener = failedListener;
	}

	public void connect() {
		if (mConnected || mConnecting) {
			return;
		}
		mConnecting = true;
		final boolean ok = signedIn || mResolutionStarted;
		signedIn = ok;
		mResolutionStarted = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!mConnecting) {
					return;
				}
				mConnecting = false;
				if (!ok) {
					if (mFailedListener != null) {
						mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, GoogleApiClient.this));
					}
					return;
				}
				mConnected = true;
				// An invitation that came while this player was away comes with the connection.
				Bundle hint = null;
				Invitation invitation = Games.Invitations.takeUnseen(mAccountName);
				if (invitation != null) {
					hint = new Bundle();
					hint.putParcelable(Multiplayer.EXTRA_INVITATION, invitation);
				}
				if (mCallbacks != null) {
					mCallbacks.onConnected(hint);
				}
			}
		});
	}

	public void disconnect() {
		mConnecting = false;
		mConnected = false;
		mResolutionStarted = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	/** The account this client signs in with. */
	public String getAccountName() {
		return mAccountName;
	}

	public void resolutionStarted() {
		mResolutionStarted = true;
	}
}
