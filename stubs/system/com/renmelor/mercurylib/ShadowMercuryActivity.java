// Stands for libmercury's natives that MercuryActivity needs to open the download center: the
// config path and the log. The other natives stay as Robolectric leaves them (0, false, null).
package com.renmelor.mercurylib;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric shadow for MercuryActivity's natives GetConfigPath and MercuryLOG.
 */
@Implements(MercuryActivity.class)
public class ShadowMercuryActivity extends ShadowActivity {

	@RealObject
	private MercuryActivity realActivity;

	/** The app's files directory, with a trailing slash. */
	@Implementation
	protected String GetConfigPath() {
		return realActivity.getFilesDir().getAbsolutePath() + "/";
	}

	@Implementation
	protected static void MercuryLOG(String logMsg) {
		Log.i("Mercury", logMsg);
	}
}
