/*
 * Exercises the download-center activity. Its WebView loads a bundled page, exposes JavaScript
 * interfaces, and carries messages both ways between the page and the core. Shadows replace the
 * core's methods: RecordingShadow logs download calls into the shared natives list, NoConfigShadow
 * returns no config path, and Api32Shadow reports platform level 32. The main test reads the
 * bundled page to find the handler its onload registers and checks that the page's script makes
 * the calls the test then makes through the interface, so no JavaScript has to run. Messages to
 * the page show up as javascript: URLs loaded into the WebView.
 */
package com.renmelor.mercurylib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The download center: its web UI, the page's calls into the Mercury core, back and broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MercuryActivityTest {
	/**
	 * This list is static because the framework creates the shadow instances. The recording test
	 * clears it first.
	 */
	static final List<String> natives = new ArrayList<>();

	/** Records the download calls that reach the core's natives. */
	@Implements(MercuryActivity.class)
	public static class RecordingShadow extends ShadowMercuryActivity {
		@Implementation
		protected void StartDownload(int packageNum, String destPath, int priority) {
			natives.add("StartDownload " + packageNum + " '" + destPath + "' " + priority);
		}

		@Implementation
		protected void GetProgress(int packageNum) {
			natives.add("GetProgress " + packageNum);
		}

		@Implementation
		protected void OnCancelUI(boolean backButtonPressed) {
			natives.add("OnCancelUI " + backButtonPressed);
		}
	}

	/** A core that has no config path. */
	@Implements(MercuryActivity.class)
	public static class NoConfigShadow extends ShadowMercuryActivity {
		@Implementation
		protected String GetConfigPath() {
			// Returning null makes creation finish the activity, as closesWithoutConfigPath
			// checks.
			return null;
		}
	}

	@Test
	@Config(shadows = RecordingShadow.class)
	public void webUiTalksToTheCore() throws Exception {
		natives.clear();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MercuryActivity.class);
		MercuryActivity activity = Robolectric.buildActivity(MercuryActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		ShadowWebView web = shadowOf(activity.webView);
		assertEquals("file:///android_asset/adcui/index.htm", web.getLastLoadedUrl());
		MercuryActivity.JavaScriptInterface adc = (MercuryActivity.JavaScriptInterface) web.getJavascriptInterface("ADC");
		MsgType msgType = (MsgType) web.getJavascriptInterface("MSG_TYPE");
		assertNotNull(web.getJavascriptInterface("CONNECTION_TYPE"));
		assertNotNull(web.getJavascriptInterface("ERROR_CODE"));

		// the page registers its handler by name, as its onload does
		String page;
		try (InputStream in = activity.getAssets().open("adcui/index.htm")) {
			// The \A delimiter makes the Scanner's single token the whole asset.
			page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		// The handler is whatever identifier the page passes to registerMessageHandler. The test
		// then confirms that a function of that name taking msg exists.
		Matcher m = Pattern.compile("ADC\\.registerMessageHandler\\('(\\w+)'\\)").matcher(page);
		assertTrue(m.find());
		String handler = m.group(1);
		assertTrue(page.contains("function " + handler + "(msg)"));
		adc.registerMessageHandler(handler);

		// the default message reaches the page once the UI shows (after 1.5 s on its own thread)
		String display = "javascript:" + handler + "({type: " + msgType.ON_UI_DISPLAY() + ", data:[]});";
		// The display message is posted from another thread after a delay, so this loop sleeps in
		// real time. Each pass idles the main looper so the post can run, and the loop fails after
		// 5 s.
		for (long end = System.currentTimeMillis() + 5000; !display.equals(web.getLastLoadedUrl()); Thread.sleep(10)) {
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// the page's buttons
		assertTrue(page.contains("ADC.startDownload(packageId())") && page.contains("ADC.getProgress(packageId())"));
		adc.startDownload(3);
		adc.getProgress(3);
		shadowOf(Looper.getMainLooper()).idle();
		// startDownload reaches the core with an empty destination and priority 0, and both calls
		// arrive in order.
		assertEquals(List.of("StartDownload 3 '' 0", "GetProgress 3"), natives);

		// Back does not close the activity. It sends a cancel request to the page and leaves
		// closing to the page.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:" + handler + "({type: " + msgType.CANCEL_REQUEST() + ", data:[]});", web.getLastLoadedUrl());
		assertFalse(activity.isFinishing());

		// A broadcast addressed to this app's package carries a msg extra, which is forwarded
		// unchanged as the handler's argument.
		activity.sendBroadcast(new Intent("com.renmelor.mercurylib.BROADCAST").setPackage(activity.getPackageName())
				.putExtra("msg", "{type: 9, data:[3]}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:" + handler + "({type: 9, data:[3]});", web.getLastLoadedUrl());

		// the page answers a cancel by telling the core and closing
		assertTrue(page.matches("(?s).*if \\(msg\\.type == MSG_TYPE\\.CANCEL_REQUEST\\(\\)\\) \\{\\s*ADC\\.onCancelUI\\(true\\);\\s*ADC\\.close\\(\\);.*"));
		// These calls mirror the page's cancel branch: onCancelUI(true) reaches the core, then
		// close finishes the activity.
		adc.onCancelUI(true);
		assertEquals("OnCancelUI true", natives.get(natives.size() - 1));
		adc.close();
		assertTrue(activity.isFinishing());
	}

	/** A platform below Android 13, where a receiver can't be registered as not exported. */
	@Implements(MercuryActivity.class)
	public static class Api32Shadow extends ShadowMercuryActivity {
		@Implementation
		protected int getCurrentApiVersion() {
			// This value replaces the real platform level, so the receiver is registered the way
			// older platforms require.
			return 32;
		}
	}

	@Test
	@Config(shadows = Api32Shadow.class)
	public void belowAndroid13OnlyTheAppReachesThePage() throws Exception {
		MercuryActivity activity = Robolectric.buildActivity(MercuryActivity.class).setup().get();
		// The handler is registered directly on the interface object, without loading or scanning
		// the page.
		activity.jsc.registerMessageHandler("onAdcMessage");
		Intent broadcast = new Intent("com.renmelor.mercurylib.BROADCAST").putExtra("msg", "{type: 9, data:[4]}");
		String call = "javascript:onAdcMessage({type: 9, data:[4]});";

		PackageInfo other = new PackageInfo();
		other.packageName = "org.example.other";
		shadowOf(activity.getPackageManager()).installPackage(other);
		// A broadcast sent from another installed package's context must not reach the page, while
		// the same broadcast sent by the app does.
		activity.createPackageContext(other.packageName, 0).sendBroadcast(broadcast);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(call, shadowOf(activity.webView).getLastLoadedUrl());

		activity.sendBroadcast(broadcast);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(call, shadowOf(activity.webView).getLastLoadedUrl());
	}

	@Test
	@Config(shadows = NoConfigShadow.class)
	public void closesWithoutConfigPath() {
		// Only create runs, and the activity is already finishing at that point, before start or
		// resume.
		ActivityController<MercuryActivity> controller = Robolectric.buildActivity(MercuryActivity.class).create();
		assertTrue(controller.get().isFinishing());
	}
}
