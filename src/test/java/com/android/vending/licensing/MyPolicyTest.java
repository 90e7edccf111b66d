package com.android.vending.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MyPolicy's decisions on the server's answers, and its obfuscated cache. */
@RunWith(RobolectricTestRunner.class)
public class MyPolicyTest {
	private static final byte[] SALT = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
	private static final String APP = "com.example.app";
	private static final String DID = "device-1";

	private final List<String> dialogs = new ArrayList<String>();

	private final LicenseDialogCallback recorder = new LicenseDialogCallback() {
		public void LicNotLic() { dialogs.add("NotLic"); }
		public void LicNoRetry() { dialogs.add("NoRetry"); }
		public void LicOk() { dialogs.add("Ok"); }
	};

	private MyPolicy03 policy(String applicationId) {
		return new MyPolicy03(RuntimeEnvironment.getApplication(), new AESObfuscator01(SALT, applicationId, DID), DID, recorder);
	}

	private static ResponseData extra(String extra) {
		ResponseData data = new ResponseData();
		data.extra = extra;
		return data;
	}

	@Test
	public void licensedHoldsWithinValidityAndWithTheRightMagic() {
		MyPolicy03 policy = policy(APP);
		long later = System.currentTimeMillis() + 60000;
		policy.SecurityCheckPoint1(DID);
		policy.processServerResponse(Policy.LicenseResponse.LICENSED, extra("VT=1&GST=" + later));
		assertFalse(policy.allowAccess()); // before the first connection
		policy.setFirstConnection(true);
		assertTrue(policy.allowAccess());
		assertEquals(later, policy.getCacheData().mValidityTimestamp);
		assertTrue(policy.getCacheData().getLastSuccessfulTimestamp() > 0);

		policy.processServerResponse(Policy.LicenseResponse.LICENSED, extra("GST=" + (System.currentTimeMillis() - 1)));
		assertFalse(policy.allowAccess());
		policy.processServerResponse(Policy.LicenseResponse.LICENSED, extra("GST=" + later));
		policy.SecurityCheckPoint1("another-device");
		assertFalse(policy.allowAccess());
		assertEquals(List.of("Ok"), dialogs);
	}

	@Test
	public void notLicensedHoldsAMinuteAndRetryNeedsAnEarlierSuccess() {
		MyPolicy03 policy = policy(APP);
		policy.setFirstConnection(true);
		policy.processServerResponse(Policy.LicenseResponse.RETRY, extra(""));
		assertFalse(policy.allowAccess());
		assertEquals(List.of("NoRetry"), dialogs);

		policy.getCacheData().setLastSuccessfulTimestamp(System.currentTimeMillis() - 1000);
		assertTrue(policy.allowAccess());
		assertEquals(DID, policy.getCacheData().getMagic1());

		policy.processServerResponse(Policy.LicenseResponse.NOT_LICENSED, extra(""));
		assertFalse(policy.allowAccess());
		assertEquals(0, policy.getCacheData().getLastSuccessfulTimestamp());
		assertEquals(0, policy.getCacheData().mValidityTimestamp);
		policy.getCacheData().mLastResponseTime -= MyPolicy03.MILLIS_PER_MINUTE;
		assertFalse(policy.allowAccess()); // a minute later: refused without the dialog
		assertEquals(List.of("NoRetry", "Ok", "NotLic"), dialogs);
	}

	@Test
	public void cacheSurvivesRestartButNotAnotherApplicationId() throws Exception {
		MyPolicy03 first = policy(APP);
		first.processServerResponse(Policy.LicenseResponse.NOT_LICENSED, extra(""));
		assertEquals(Policy.LicenseResponse.NOT_LICENSED, policy(APP).getCacheData().mLastResponse);
		assertEquals(Policy.LicenseResponse.RETRY, policy("com.example.other").getCacheData().mLastResponse);

		String value = new AESObfuscator01(SALT, APP, DID).obfuscate("LICENSED");
		assertEquals("LICENSED", new AESObfuscator07(SALT, APP, DID).unobfuscate(value));
		try {
			new AESObfuscator01(SALT, "com.example.other", DID).unobfuscate(value);
			fail();
		} catch (ValidationException expected) {
		}
	}
}
