// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.games.multiplayer;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Invitations: handed to the listener of the invitee's connected client, otherwise kept for the
 * invitee's next connection. The inbox is a screen the system shows.
 */
public final class Invitations {
	public static final String ACTION_INBOX = "com.google.android.gms.games.SHOW_INVITATIONS";

	private final HashMap<String, GoogleApiClient> mClients = new HashMap<String, GoogleApiClient>();
	private final HashMap<String, OnInvitationReceivedListener> mListeners = new HashMap<String, OnInvitationReceivedListener>();
	private final HashMap<String, ArrayList<Invitation>> mUnseen = new HashMap<String, ArrayList<Invitation>>();

	public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
		String player = Games.Players.getCurrentPlayerId(client);
		mClients.put(player, client);
		mListeners.put(player, listener);
	}

	public Intent getInvitationInboxIntent(GoogleApiClient client) {
		Games.Players.getCurrentPlayerId(client);
		return new Intent(ACTION_INBOX);
	}

	/** Sends an invitation to a player (later, on the main thread). */
	public void send(String playerId, final Invitation invitation) {
		GoogleApiClient client = mClients.get(playerId);
		final OnInvitationReceivedListener listener = mListeners.get(playerId);
		if (client != null && client.isConnected()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onInvitationReceived(invitation);
				}
			});
		} else {
			if (!mUnseen.containsKey(playerId)) {
				mUnseen.put(playerId, new ArrayList<Invitation>());
			}
			mUnseen.get(playerId).add(invitation);
		}
	}

	/** The oldest invitation the player has not seen yet, or null. */
	public Invitation takeUnseen(String playerId) {
		ArrayList<Invitation> list = mUnseen.get(playerId);
		return (list == null || list.isEmpty()) ? null : list.remove(0);
	}
}
