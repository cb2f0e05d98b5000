/*
 * Checks Quasalio's start-up, its frame loop and GLView's touch handling against the calls
 * recorded by Engine. setup runs create, start and resume, so the engine has been started and
 * resumed once before each test. The frame-loop tests sleep in real time and count requestRender
 * calls tagged with GameThread, so their bounds allow for timing spread.
 */
package com.evrerix.croatoanluno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class QuasalioTest {
	private ActivityController<Quasalio> controller;
	private Quasalio activity;

	@Before
	public void start() {
		Engine.reset();
		// setup runs the lifecycle up to resume, so onCreate and onResume have already called the
		// engine once each.
		controller = Robolectric.buildActivity(Quasalio.class).setup();
		activity = controller.get();
	}

	private static int framesAskedBy(Thread thread) {
		int n = 0;
		for (Object[] call : Engine.calls("requestRender")) {
			// Counts only requests recorded with this thread as their first argument.
			if (call[0] == thread) n++;
		}
		return n;
	}

	@Test
	public void startShowsTheViewAndStartsTheEngine() {
		assertSame(Quasalio.mGLView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertSame(activity, XHandler.GetParentsAcivity());
		assertSame(Quasalio.mGLView, XHandler.GetParentsHwnd());
		assertTrue(Quasalio.gameThread.isAlive());
		assertArrayEquals(new Object[] {activity.getFilesDir().getAbsolutePath(), 1, 0, 0},
				Engine.calls("startGame").get(0));
	}

	@Test
	public void frameLoopDrawsAbout20FramesASecond() throws Exception {
		int before = framesAskedBy(Quasalio.gameThread);
		Thread.sleep(500);
		int frames = framesAskedBy(Quasalio.gameThread) - before;
		// Roughly 20 frames a second gives about 10 in 500 ms; 4 to 12 leaves room for timing
		// spread.
		assertTrue("frames in 500 ms: " + frames, frames >= 4 && frames <= 12);
		// Each requested frame comes with at least one engine update.
		assertTrue(Engine.calls("nativeUpdateGame").size() >= frames);

		Quasalio.mGLView.onSurfaceCreated(null, null);
		Quasalio.mGLView.onSurfaceChanged(null, 480, 800);
		// The surface callbacks pass straight to the engine, with the new width and height.
		assertEquals(1, Engine.calls("nativeCreated").size());
		assertArrayEquals(new Object[] {480, 800}, Engine.calls("nativeChanged").get(0));
	}

	@Test
	public void pauseStopsTheFrameLoopAndResumeRestartsIt() throws Exception {
		controller.pause();
		assertEquals(1, Engine.calls("pauseGame").size());
		// Waits long enough for a frame already in progress to finish before taking the count.
		Thread.sleep(1100);
		int frames = framesAskedBy(Quasalio.gameThread);
		Thread.sleep(300);
		// No frames are asked for while paused.
		assertEquals(frames, framesAskedBy(Quasalio.gameThread));

		controller.resume();
		// 2 because setup's onResume already called resumeGame once.
		assertEquals(2, Engine.calls("resumeGame").size());
		Thread.sleep(1300);
		assertTrue(framesAskedBy(Quasalio.gameThread) > frames);
	}

	private static MotionEvent event(int action, int[] ids, float... xy) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Builds an event with one property and coordinate pair per pointer; xy holds x and y in
		// pointer order.
		return MotionEvent.obtain(0, 0, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngine() {
		GLView view = Quasalio.mGLView;
		int[] two = {0, 1};
		// The pointer index goes in the action's index bits, so this marks the pointer at index 1.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.onTouchEvent(event(MotionEvent.ACTION_DOWN, new int[] {0}, 10.7f, 20.2f));
		view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, two, 10, 20, 30.9f, 40));
		view.onTouchEvent(event(MotionEvent.ACTION_MOVE, two, 11, 21, 31, 41));
		view.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, two, 11, 21, 32, 42));
		view.onTouchEvent(event(MotionEvent.ACTION_UP, new int[] {0}, 12, 22));
		view.onTouchEvent(event(MotionEvent.ACTION_CANCEL, new int[] {0}, 13, 23));
		// Pointer id 1 was lifted, so id 2 stands at index 1: its events carry id 2 and its own place.
		int[] gap = {0, 2};
		view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, gap, 1, 2, 3, 4));
		view.onTouchEvent(event(MotionEvent.ACTION_MOVE, gap, 5, 6, 7, 8));
		view.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, gap, 5, 6, 9, 10));

		List<String> seen = new ArrayList<String>();
		for (Object[] call : Engine.calls("nativeOnTouchEvent")) {
			seen.add(call[0] + "," + call[1] + "," + call[2] + "," + call[3]);
		}
		// Each entry is x, y, action and pointer id. Coordinates are cut down to ints (30.9 gives
		// 30); MOVE reports every pointer; a pointer down or up reports only the pointer at the
		// action index, with the index bits removed from the action (5 and 6).
		assertEquals(List.of("10,20,0,0", "30,40,5,1", "11,21,2,0", "31,41,2,1", "32,42,6,1",
				"12,22,1,0", "13,23,3,0", "3,4,5,2", "5,6,2,0", "7,8,2,2", "9,10,6,2"), seen);
	}
}
