// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.common.api;

/** Receives the answer of a PendingResult. */
public interface ResultCallback<R> {
	void onResult(R result);
}
