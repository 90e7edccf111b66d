/*
 * Checks that touch events sent to the activity reach the engine's pointer-event native with the
 * engine's event id, a module type chosen by input source, the pointer id and the coordinates. The
 * Engine shadow replaces the natives of TouchSurfaceAndroid. It returns fixed ids and records each
 * event as a row in a shared static list. setUp clears that list and re-runs the class initialiser
 * before it builds the activity, so the ids the class caches come from the shadow. The touch
 * helper builds one MotionEvent with a pointer per coordinate pair and dispatches it through the
 * activity.
 */
package com.ea.blast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import com.renmelor.nbajam_wf.NBAJamActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** The activity's touch events reach the engine's NativeOnPointerEvent through TouchSurfaceAndroid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TouchSurfaceAndroidTest.Engine.class)
public class TouchSurfaceAndroidTest {
	/**
	 * The values are arbitrary. The assertions only compare recorded modes against them, so any
	 * three distinct ints would do.
	 */
	static final int DOWN = 11, MOVE = 12, UP = 13;

	/** The engine's side of the natives: its event ids, and what it receives. */
	@Implements(value = TouchSurfaceAndroid.class, isInAndroidSdk = false)
	public static class Engine {
		/**
		 * Each row is mode, type, pointer id, x and y, widened to float so that one
		 * assertArrayEquals with zero tolerance compares the whole event.
		 */
		static final List<float[]> events = new ArrayList<>();

		@Implementation protected static int NativeGetIdRawPointerDown() { return DOWN; }
		@Implementation protected static int NativeGetIdRawPointerMove() { return MOVE; }
		@Implementation protected static int NativeGetIdRawPointerUp() { return UP; }

		@Implementation
		protected static void NativeOnPointerEvent(int mode, int type, int hashID, float x, float y) {
			events.add(new float[] {mode, type, hashID, x, y});
		}
	}

	private MainActivity activity;

	@Before
	public void setUp() {
		Engine.events.clear();
		// The class reads the engine's ids once; read them again (Robolectric keeps the class
		// initialiser) in case another test of this sandbox used the class first.
		ReflectionHelpers.callStaticMethod(TouchSurfaceAndroid.class, "__staticInitializer__");
		activity = Robolectric.buildActivity(NBAJamActivity.class).setup().get();
	}

	/**
	 * xy holds x,y pairs, and pointer p gets id p at xy[2p], xy[2p+1], so (1, 2, 3, 4) makes
	 * pointer 0 at (1, 2) and pointer 1 at (3, 4). An odd trailing value is dropped by the integer
	 * division. The result is whether the activity consumed the event.
	 */
	private boolean touch(int action, int source, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int p = 0; p < count; p++) {
			ids[p] = new MotionEvent.PointerProperties();
			ids[p].id = p;
			coords[p] = new MotionEvent.PointerCoords();
			coords[p].x = xy[2 * p];
			coords[p].y = xy[2 * p + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now. The remaining arguments set no meta state, no
		// buttons, precision 1, device id 0, the given source and no flags.
		MotionEvent event = MotionEvent.obtain(now, now, action, count, ids, coords, 0, 0, 1, 1, 0, 0, source, 0);
		return activity.dispatchTouchEvent(event);
	}

	@Test
	public void downMoveUpReachTheEngine() {
		int screen = InputDevice.SOURCE_TOUCHSCREEN;
		assertTrue(touch(MotionEvent.ACTION_DOWN, screen, 100, 200));
		assertTrue(touch(MotionEvent.ACTION_MOVE, screen, 130, 240));
		assertTrue(touch(MotionEvent.ACTION_UP, screen, 130, 240));

		int id = ModuleCatalog.kModuleTypeIdTouchScreen;
		// Each event carries a single pointer, so the three dispatches give exactly three engine
		// events, all for pointer 0.
		assertEquals(3, Engine.events.size());
		assertArrayEquals(new float[] {DOWN, id, 0, 100, 200}, Engine.events.get(0), 0);
		assertArrayEquals(new float[] {MOVE, id, 0, 130, 240}, Engine.events.get(1), 0);
		assertArrayEquals(new float[] {UP, id, 0, 130, 240}, Engine.events.get(2), 0);
	}

	@Test
	public void pointersAndSources() {
		// A second finger down reports only that finger; a move reports every finger.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				InputDevice.SOURCE_TOUCHSCREEN, 1, 2, 3, 4);
		// A touchpad source maps to the touchpad module type.
		touch(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_TOUCHPAD, 5, 6, 7, 8);
		touch(MotionEvent.ACTION_UP, InputDevice.SOURCE_MOUSE, 9, 9);

		// Four events are expected: one for the pointer-down (pointer index 1 only), two for the
		// move (one per finger) and one for the up.
		assertEquals(4, Engine.events.size());
		assertArrayEquals(new float[] {DOWN, ModuleCatalog.kModuleTypeIdTouchScreen, 1, 3, 4}, Engine.events.get(0), 0);
		assertArrayEquals(new float[] {MOVE, ModuleCatalog.kModuleTypeIdTouchPad, 0, 5, 6}, Engine.events.get(1), 0);
		assertArrayEquals(new float[] {MOVE, ModuleCatalog.kModuleTypeIdTouchPad, 1, 7, 8}, Engine.events.get(2), 0);
		// A mouse source maps to the invalid module type, but the event still reaches the engine.
		assertArrayEquals(new float[] {UP, ModuleCatalog.kModuleTypeIdInvalid, 0, 9, 9}, Engine.events.get(3), 0);
	}
}
