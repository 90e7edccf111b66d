/*
 * An abstract activity base that owns a MultiplayerHelper and forwards lifecycle events and
 * sign-in, sign-out, alert, invitation and reconnect requests to it. The helper is created and set
 * up once in onCreate with the requested client mask and extra scopes, so those must be chosen
 * before super.onCreate runs. Most forwarding methods check mHelper for null and then do nothing
 * or return false or null. getApiClient and isConnected use mHelper directly, so they need
 * onCreate to have run first.
 */
package com.ea.googleplus;

import android.content.Intent;
import android.os.Bundle;

import com.ea.blast.MainActivity;
import com.google.android.gms.common.api.GoogleApiClient;

abstract public class MultiplayerBaseActivity extends MainActivity 
						implements MultiplayerHelper.MultiplayerHelperListener {

	/**
	 * Bit flags: games 1, plus 2, app state 4; CLIENT_ALL is 7, the three OR-ed together.
	 */
	static public final int CLIENT_GAMES   = 1;
	static public final int CLIENT_APPSTATE= 4;
	static public final int CLIENT_PLUS    = 2;
	static public final int CLIENT_ALL     = 7;
	
	// This is the helper object that manages the clients.
	protected MultiplayerHelper mHelper;

	// What clients we are going to request (defaults to all three)
	protected int mRequestedClients = CLIENT_ALL;

	// Request the following additional scopes on sign in.
	private String[] mAdditionalScopes;

	// Debug stuff.
	protected String mDebugTag = "NBAJAM-MP";
	/**
	 * If set before onCreate, it is passed to the new helper there; enableDebugLog also updates a
	 * helper that already exists.
	 */
	protected boolean mDebugLog = false;
	
	// Connection stuff.
	boolean mGamesClientSignedIn = false;
	
	protected MultiplayerBaseActivity() {
		super();
	}

	protected MultiplayerBaseActivity(int requestedClients) {
		super();
		// No scopes are passed, so the varargs parameter stores an empty array rather than null.
		setRequestedClients(requestedClients);
	}

	// Set the requested clients, call this before calling super.onCreate()
	protected void setRequestedClients(int requestedClients, String...additionalScopes) {
		// Takes effect only if called before onCreate, which hands these values to mHelper.setup a
		// single time.
		mRequestedClients = requestedClients;
		mAdditionalScopes = additionalScopes;
	}
	
	protected GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}

	protected boolean isConnected() {
		// True only when the helper has an API client and that client reports it is connected.
		return (mHelper.getApiClient() != null && 
				mHelper.getApiClient().isConnected());
	}

	protected boolean hasSignInError() {
		return (mHelper != null) ? mHelper.hasSignInError() : false;
	}

	protected boolean isSignedIn() {
		return (mHelper != null) ? mHelper.isSignedIn() : false;
	}

	protected void beginUserInitiatedSignIn() {
		if (mHelper != null) {
			mHelper.beginUserInitiatedSignIn();
		}
	}
	
	protected void signOut() {
		// The local flag is cleared even when no helper exists.
		mGamesClientSignedIn = false;

		if (mHelper != null) {
			mHelper.signOut();
		}
	}

	protected MultiplayerHelper.SignInFailureReason getSignInError() {
		return (mHelper != null) ? mHelper.getSignInError() : null;
	}
	
	protected void showAlert(String title, String message) {
		if (mHelper != null) {
			mHelper.showAlert(title, message);
		}
	}
	
	protected void showAlert(String message) {
		if (mHelper != null) {
			mHelper.showAlert(message);
		}
	}

	protected void enableDebugLog(boolean enabled, String tag) {
		mDebugLog = enabled;
		mDebugTag = tag;
		if (mHelper != null) {
			mHelper.enableDebugLog(enabled, tag);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		// The superclass handles the result first, then the helper gets the same request and
		// response codes.
		super.onActivityResult(requestCode, responseCode, intent);
		if (mHelper != null) {
			mHelper.onActivityResult(requestCode, responseCode, intent);
		}
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);

		// The helper is given this activity; debug logging is switched on before setup is called.
		mHelper = new MultiplayerHelper(this);
		if (mDebugLog) {
			mHelper.enableDebugLog(true, mDebugTag);
		}
		mHelper.setup(this,mRequestedClients,mAdditionalScopes);
	}

	@Override
	public void onStart() {
		// The superclass start runs before the helper is started; in onStop the helper is likewise
		// stopped after the superclass.
		super.onStart();
		if (mHelper != null) {
			mHelper.onStart(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mHelper != null) {
			mHelper.onStop();
		}
	}

	void resetInvitation() {
		if (mHelper != null) {
			mHelper.resetInvitation();
		}
	}
	
	protected String getInvitationId() {
		return (mHelper != null) ? mHelper.getInvitationId() : null;
	}

	protected void reconnectClients(int whichClients) {
		if (mHelper != null) {
			mHelper.reconnectClients(whichClients);
		}
	}
	
}
