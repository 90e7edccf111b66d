// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

/** An invitation into a room, from its inviter, for one game variant. */
public class Invitation implements Parcelable {
	private final String mInvitationId;
	private final String mRoomId;
	private final int mVariant;
	private final Participant mInviter;

	public Invitation(String invitationId, String roomId, int variant, Participant inviter) {
		mInvitationId = invitationId;
		mRoomId = roomId;
		mVariant = variant;
		mInviter = inviter;
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public String getRoomId() {
		return mRoomId;
	}

	public int getVariant() {
		return mVariant;
	}

	public Participant getInviter() {
		return mInviter;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mInvitationId);
		out.writeString(mRoomId);
		out.writeInt(mVariant);
		out.writeString(mInviter.getPlayerId());
		out.writeInt(mInviter.getStatus());
	}

	public static final Parcelable.Creator<Invitation> CREATOR = new Parcelable.Creator<Invitation>() {
		public Invitation createFromParcel(Parcel in) {
			return new Invitation(in.readString(), in.readString(), in.readInt(), new Participant(in.readString(), in.readInt()));
		}

		public Invitation[] newArray(int size) {
			return new Invitation[size];
		}
	};
}
