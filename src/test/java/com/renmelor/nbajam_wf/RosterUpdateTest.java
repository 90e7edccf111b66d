package com.renmelor.nbajam_wf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The roster-update screen on the game activity, driven as the engine drives it. */
@RunWith(RobolectricTestRunner.class)
public class RosterUpdateTest {
	private Activity activity;
	private long started;

	@Before
	public void showScreen() {
		activity = Robolectric.buildActivity(NBAJamActivity.class).setup().get();
		started = System.currentTimeMillis();
		new RosterUpdate(activity, new Handler(Looper.getMainLooper()));
		idle();
	}

	@After
	public void stop() {
		RosterUpdate.stop();
	}

	@Test
	public void screenScrollsSelectsAndShowsProgress() throws Exception {
		TextView caption = activity.findViewById(R.id.roster_update_caption);
		TextView header = activity.findViewById(R.id.CaptionView);
		Gallery gallery = activity.findViewById(R.id.gallery1);
		View layout = activity.findViewById(R.id.roster_update_layout);
		assertEquals(View.VISIBLE, caption.getVisibility());
		assertEquals(View.VISIBLE, header.getVisibility());
		assertTrue(gallery.getChildCount() > 0);

		// background 0 first, then the Timer moves on by itself after five seconds
		awaitPixel(layout, 2, 2, R.drawable.background_0, 2000);
		awaitPixel(layout, 2, 2, R.drawable.background_1, 8000);
		assertTrue(System.currentTimeMillis() - started >= 4990);
		assertEquals(1, gallery.getSelectedItemPosition() % 30);

		// the user picks the next team: its background shows and the scrolling stops
		idle();
		gallery.setSelection(gallery.getSelectedItemPosition() + 1);
		awaitPixel(layout, 2, 2, R.drawable.background_2, 2000);
		assertNull(staticField("timerBackground"));

		// applying: the progress frames turn on the caption's top image
		RosterUpdate.setMercuryInfo(-1);
		idle();
		assertEquals("Applying", header.getText().toString());
		int frame = (Integer) staticField("currProgress");
		// a frame sits centred on top2 (48x24), one pixel up and left: its (2,2) is (17,5)
		awaitPixel(caption, 17, 5, R.drawable.class.getField("progress_" + (frame + 1) % 10).getInt(null), 3000);
		awaitPixel(caption, 17, 5, R.drawable.class.getField("progress_" + (frame + 2) % 10).getInt(null), 3000);

		// downloading: the percentage, and the plain top image again
		RosterUpdate.setMercuryInfo(42);
		idle();
		assertEquals("Downloading", header.getText().toString());
		assertEquals("42%", caption.getText().toString());
		assertNull(staticField("timerProgress"));
		assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.drawable.top2).getPixel(2, 2), pixel(caption, 17, 5));

		RosterUpdate.setText("Rosters");
		RosterUpdate.setCaption("3 of 5");
		idle();
		assertEquals("Rosters", header.getText().toString());
		assertEquals("3 of 5", caption.getText().toString());
	}

	@Test
	public void alertConfirmsCancel() throws Exception {
		RosterUpdate.showAlert();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Stop the roster update?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(RosterUpdate.isCancelPressed());
		assertNotNull(staticField("timerBackground"));

		RosterUpdate.setMercuryInfo(-1);
		RosterUpdate.showAlert();
		idle();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(RosterUpdate.isCancelPressed());
		assertNull(staticField("timerBackground"));
		assertNull(staticField("timerProgress"));
		assertNull(staticField("timerScrollText"));
	}

	/** Runs {@code then} at a background load's second cancel check, the one right after its load. */
	@Implements(AsyncTask.class)
	public static class AfterLoad {
		static Runnable then;
		@RealObject AsyncTask<?, ?, ?> task;
		int checks;

		@Implementation
		protected boolean isCancelled() {
			// the load's own checks are those off the main thread
			Runnable r = then;
			if (r != null && Looper.myLooper() != Looper.getMainLooper() && ++checks == 2) {
				then = null;
				r.run();
			}
			return reflector(Real.class, task).isCancelled();
		}

		@ForType(AsyncTask.class)
		interface Real {
			@Direct
			boolean isCancelled();
		}
	}

	@Test
	@Config(shadows = AfterLoad.class)
	public void cancelledLoadLeavesTheShownBackgroundWhole() throws Exception {
		RosterUpdate.stopScrollTimer();
		View layout = activity.findViewById(R.id.roster_update_layout);
		RosterUpdate.setBackground(1);
		awaitPixel(layout, 2, 2, R.drawable.background_1, 2000);
		Bitmap shown = ((BitmapDrawable) layout.getBackground()).getBitmap();

		// the user moves to 2, back to 1, and on to 3 while 1 loads again
		AfterLoad.then = () -> RosterUpdate.setBackground(3);
		RosterUpdate.setBackground(2);
		RosterUpdate.setBackground(1);
		awaitPixel(layout, 2, 2, R.drawable.background_3, 2000);
		assertFalse(shown.isRecycled());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the background task or timer thread, running the main looper meanwhile. */
	private static void await(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			idle();
		}
	}

	/** Waits until the view's background shows the drawable's pixel (2,2) at (x,y). */
	private void awaitPixel(View view, int x, int y, int drawable, long millis) throws InterruptedException {
		int want = BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(2, 2);
		await(() -> view.getBackground() != null && pixel(view, x, y) == want, millis);
	}

	private static int pixel(View view, int x, int y) {
		return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(x, y);
	}

	private static Object staticField(String name) throws Exception {
		java.lang.reflect.Field f = RosterUpdate.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}
}
