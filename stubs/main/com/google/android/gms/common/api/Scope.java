// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.common.api;

/** An OAuth scope asked for at sign-in. */
public final class Scope {
	private final String mUri;

	public Scope(String uri) {
		mUri = uri;
	}

	@Override
	public String toString() {
		return mUri;
	}
}
