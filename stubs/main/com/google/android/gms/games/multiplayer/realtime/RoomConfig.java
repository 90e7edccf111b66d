// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;

/** What create or join asks for, and the listeners that get the room's answers. */
public final class RoomConfig {
	/**
	 * Builder.build() hands out the builder's own RoomConfig, so setter calls after build still
	 * change it; the public library builds a separate RoomConfig on each call.
	 */
	final RoomUpdateListener mUpdateListener;
	RoomStatusUpdateListener mStatusListener;
	RealTimeMessageReceivedListener mMessageListener;
	int mVariant = -1;
	boolean mSocketCommunication;
	Bundle mAutoMatchCriteria;
	final ArrayList<String> mInvitees = new ArrayList<String>();
	String mInvitationId;

	private RoomConfig(RoomUpdateListener listener) {
		mUpdateListener = listener;
	}

	public static Builder builder(RoomUpdateListener listener) {
		return new Builder(listener);
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle b = new Bundle();
		b.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
		b.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
		b.putLong("exclusive_bit_mask", exclusiveBitMask);
		return b;
	}

	/** Builds a RoomConfig. */
	public static final class Builder {
		private final RoomConfig mConfig;

		Builder(RoomUpdateListener listener) {
			mConfig = new RoomConfig(listener);
		}

		public Builder setVariant(int variant) {
			mConfig.mVariant = variant;
			return this;
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			mConfig.mMessageListener = listener;
			return this;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			mConfig.mStatusListener = listener;
			return this;
		}

		public Builder setSocketCommunicationEnabled(boolean enabled) {
			mConfig.mSocketCommunication = enabled;
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle criteria) {
			mConfig.mAutoMatchCriteria = criteria;
			return this;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			mConfig.mInvitees.addAll(playerIds);
			return this;
		}

		/** The invitation (or, for a peer, the room id) to join. */
		public Builder setInvitationIdToAccept(String invitationId) {
			mConfig.mInvitationId = invitationId;
			return this;
		}

		public RoomConfig build() {
			return mConfig;
		}
	}
}
