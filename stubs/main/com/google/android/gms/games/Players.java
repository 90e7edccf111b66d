// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/** The signed-in player of a client. */
public final class Players {
	/** The player id (its account name); SecurityException when the client is not signed in. */
	public String getCurrentPlayerId(GoogleApiClient client) {
		if (client == null || !client.isConnected()) {
			throw new SecurityException("Not signed in");
		}
		return client.getAccountName();
	}
}
