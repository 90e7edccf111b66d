// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.games.multiplayer.realtime;

/** A message from another participant of the room. */
public final class RealTimeMessage {
	private final String mSenderParticipantId;
	private final byte[] mData;

	RealTimeMessage(String senderParticipantId, byte[] data) {
		mSenderParticipantId = senderParticipantId;
		mData = data;
	}

	public String getSenderParticipantId() {
		return mSenderParticipantId;
	}

	public byte[] getMessageData() {
		return mData;
	}
}
