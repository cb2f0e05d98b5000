/*
 * Sends C2DM broadcasts through the app, takes the service intent GCM_BroadcastReceiver starts and
 * runs GCM_MyIntentService's onHandleIntent on it directly, then checks the outcome. A
 * registration passes its token to the engine. Messages become notifications numbered by a counter
 * kept in a file on external storage, and a toast is shown only when the keyguard's restricted
 * input mode is off. Each test starts a Quasalio activity first, with external storage reported as
 * mounted and the Engine's recorded calls cleared.
 */
package com.evrerix.croatoanluno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Engine;

/** C2DM broadcasts delivered to the receiver, and the service run from the intent it started. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;
	private File counter;

	@Before
	public void start() {
		Engine.reset();
		// External storage must look mounted, because the notification counter file lives there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The file where the notification counter is kept between messages.
		counter = new File(Environment.getExternalStorageDirectory(), "ca_live/option.dat");
		app = RuntimeEnvironment.getApplication();
		// An activity is started so the engine's listener is set before any push arrives.
		Robolectric.buildActivity(Quasalio.class).setup();
	}

	private void deliver(Intent broadcast) {
		app.sendBroadcast(broadcast);
		// Runs the receiver, which starts the service intent read on the next line.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// The service is created and its onHandleIntent called directly on the intent that was
		// started.
		Robolectric.buildService(GCM_MyIntentService.class, started).create().get().onHandleIntent(started);
	}

	private static Intent message(String message, String msg) {
		// title, msg, ticker and message mirror the extras of a push; message can carry a JSON
		// payload.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "t")
				.putExtra("msg", msg).putExtra("ticker", "New message").putExtra("message", message);
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void registrationReachesTheEngine() {
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "APA91-token"));
		// The registration_id extra is passed unchanged to the engine.
		assertEquals("APA91-token", Engine.calls("SetDeviceToken").get(0)[0]);
	}

	@Test
	public void messagesBecomeNotificationsUnderTheStoredCounter() throws Exception {
		deliver(message("{\"aps\":{\"alert\":\"The boss is awake\"}}", "unused"));
		deliver(message("not json", "Plain text"));
		deliver(message(null, "No payload"));
		Notification first = notification(1);
		assertEquals("The boss is awake", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// JSON with aps.alert gives the notification's text; text that is not JSON, or no message
		// at all, falls back to msg.
		assertEquals("Plain text", notification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("No payload", notification(3).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("New message", first.tickerText);
		assertEquals(R.drawable.icon, first.icon);
		assertEquals(Notification.FLAG_AUTO_CANCEL, first.flags & Notification.FLAG_AUTO_CANCEL);
		// Every notification carries the ticker, app icon, auto-cancel, this vibration pattern and
		// an intent that opens Quasalio.
		assertArrayEquals(new long[] {500, 100, 500, 100}, first.vibrate);
		assertEquals(Quasalio.class.getName(),
				shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());
		DataInputStream in = new DataInputStream(new FileInputStream(counter));
		// Three messages left the stored counter at 3, matching notification ids 1, 2 and 3.
		assertEquals(3, in.readInt());
		in.close();

		DataOutputStream out = new DataOutputStream(new FileOutputStream(counter));
		out.writeInt(499);
		out.close();
		deliver(message("not json", "Wrapped"));
		// With the counter set to 499, the next notification takes id 0.
		assertEquals("Wrapped", notification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	private static void texts(View view, List<String> into) {
		// Collects every TextView's text in the tree, depth first.
		if (view instanceof TextView) into.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
		}
	}

	@Test
	public void toastShowsWhenTheKeyguardIsNotUp() throws Exception {
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// With restricted input mode on, the keyguard counts as up and no toast may show.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		deliver(message("not json", "Locked"));
		// The toast arrives after deliver returns, so the test waits and runs the main looper
		// before counting.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		shadowOf(keyguard).setinRestrictedInputMode(false);
		deliver(message("not json", "Two\nlines"));
		// Polls for up to about 2 s (100 × 20 ms) until a toast has been shown.
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> shown = new ArrayList<String>();
		texts(ShadowToast.getLatestToast().getView(), shown);
		// The newline is removed from the message text, and a second view holds a fixed text of
		// the app's own.
		assertTrue(shown.toString(), shown.contains("Twolines") && shown.contains("\ud06c\ub85c\uc544\ud1a4"));
	}
}
