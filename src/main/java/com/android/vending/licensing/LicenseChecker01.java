package com.android.vending.licensing;

import android.content.Context;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import com.android.vending.licensing.server.LicenseServer;

/**
 * Checks the licence: reads the public key, asks the licence server, gives its answer to the
 * policy and tells the callback what the policy allows.
 */
public class LicenseChecker01 implements LicenseCheckerInterface {
	private final Context mContext;
	private final Policy mPolicy;
	private final String mEncodedPublicKey;
	private final String mDeviceId;

	public LicenseChecker01(Context context, Policy policy, String encodedPublicKey, String deviceId) {
		mContext = context;
		mPolicy = policy;
		mEncodedPublicKey = encodedPublicKey;
		mDeviceId = deviceId;
	}

	@Override
	public void checkAccess(LicenseCheckerCallback callback) {
		try {
			KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mEncodedPublicKey, Base64.DEFAULT)));
		} catch (Exception e) {
			// Not Base64 (IllegalArgumentException) or no X.509 RSA key (InvalidKeySpecException).
			callback.applicationError(LicenseCheckerCallback.ApplicationErrorCode.INVALID_PUBLIC_KEY);
			return;
		}
		ResponseData data = new ResponseData();
		Policy.LicenseResponse response = LicenseServer.check(mContext.getPackageName(), mDeviceId, data);
		mPolicy.setFirstConnection(true);
		if (response == Policy.LicenseResponse.LICENSED)
			mPolicy.SecurityCheckPoint1(mDeviceId);
		mPolicy.processServerResponse(response, data);
		if (mPolicy.allowAccess())
			callback.newAllow();
		else
			callback.newDontAllow();
	}

	/** Nothing is held between checks. */
	@Override
	public void onDestroy() {
	}
}
