// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.common.api;

/** An API a GoogleApiClient is built with (the stand-in only knows Games.API). */
public final class Api {
	private final String mName;

	public Api(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
