// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** The answer to a call: it reaches the callback later, on the main thread. */
public final class PendingResult<R> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResult(mResult);
			}
		});
	}
}
