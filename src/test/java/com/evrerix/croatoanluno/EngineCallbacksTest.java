/*
 * Tests Quasalio's callbacks by calling natives' private static bridge methods by name through
 * reflection, as the engine would, with a fresh activity and reset Engine, Billing and PlayGames
 * state for each test. The effects are checked on Robolectric's shadows (dialogs, toasts, started
 * activities and services, media players, system services) and on the calls the Engine records,
 * listed by name as argument arrays. Because the tests run on the main thread, runOnUiThread
 * blocks run at once and their effects can be asserted right after the call.
 */
package com.evrerix.croatoanluno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import quasalio.core.natives;
import standin.Billing;
import standin.Engine;
import standin.PlayGames;

/** Drives Quasalio as the engine does: through natives' private static bridge methods. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineCallbacksTest {
	/**
	 * A new activity for each test; its onCreate also sets natives' listener and the statics on
	 * Quasalio.
	 */
	private Quasalio activity;

	@Before
	public void start() {
		// Clears the recorded calls, so list indices such as get(0) refer only to calls made in
		// this test.
		Engine.reset();
		Billing.setPaying(false);
		// Starts each test signed out, since the sign-in state is static and would otherwise leak
		// between tests.
		PlayGames.signOut();
		activity = Robolectric.buildActivity(Quasalio.class).setup().get();
	}

	private static Object engine(String name, Object... args) throws Exception {
		// Matches on name and private modifier only, so the first overload found is used and args
		// must fit its parameters.
		for (Method bridge : natives.class.getDeclaredMethods()) {
			if (bridge.getName().equals(name) && Modifier.isPrivate(bridge.getModifiers())) {
				bridge.setAccessible(true);
				// A null receiver, because the bridge methods are static.
				return bridge.invoke(null, args);
			}
		}
		// A name that matches no private method fails the test.
		throw new NoSuchMethodException(name);
	}

	private static Object lastArg(String call) {
		List<Object[]> calls = Engine.calls(call);
		// Returns the first argument of the most recent call with that name.
		return calls.get(calls.size() - 1)[0];
	}

	@Test
	public void initGraphicsRecordsTheSizes() throws Exception {
		// The four numbers are pixel width and height, then device width and height, read back
		// from natives' static fields.
		engine("OnInitGraphics", 480, 800, 720, 1280);
		assertArrayEquals(new int[] {480, 800, 720, 1280},
				new int[] {natives.pixelW, natives.pixelH, natives.deviceW, natives.deviceH});
	}

	@Test
	public void speedErrorsAndMessages() throws Exception {
		engine("SetSpeed", 7);
		assertEquals(7, Quasalio.gameThread.Speed);
		engine("OnSysError", "bad header");
		// The expected text carries a suffix beyond the description passed in, while OnSysError
		// shows its argument as is.
		assertEquals("bad header - Please report this error.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		engine("OnMessage", 2);
		// Message 2 is shown as the string resource STR2.
		assertEquals(activity.getString(R.string.STR2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deviceQueries() throws Exception {
		engine("vibrator", 200, 50);
		// The bridge's arguments 200 and 50 reach OnVibrator as milis and gap, giving the pattern
		// {gap, milis} = {50, 200}.
		assertArrayEquals(new long[] {50, 200},
				shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		// Before a number is set the line number is null, so 0 comes back.
		assertEquals(0L, engine("getPhoneNum"));
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+82 10-1234-5678");
		// Only the digits remain: "+82 10-1234-5678" becomes 821012345678.
		assertEquals(821012345678L, engine("getPhoneNum"));
		assertEquals(0, engine("GetAirplane"));
		Settings.System.putInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		assertEquals(1, engine("GetAirplane"));
		((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, engine("GetRingerMode"));
		engine("GetDevicesUUID");
		engine("GetDevicesUUID");
		List<Object[]> uuids = Engine.calls("SetUUID");
		// Parsing proves the first value is a UUID, and equality proves the second call read back
		// the stored one.
		assertEquals(UUID.fromString((String) uuids.get(0)[0]).toString(), uuids.get(1)[0]);
		engine("AppExit");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void soundClips() throws Exception {
		String path = new File(activity.getFilesDir(), "bgm.ogg").getPath();
		// Registers the path with a 1000 ms length so prepare succeeds on it; no real file is
		// needed.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects each MediaPlayer created, so the test can look at the player the activity made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		int clip = (Integer) engine("mdaClipCreate");
		// Clip numbers are handed out one after the other.
		assertEquals(clip + 1, engine("mdaClipCreate"));
		engine("mdaClipAllocPlayer", clip, path);
		MediaPlayer player = players.get(0);
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player).getState());

		engine("mdaPlay", clip, 0);
		// A loopCount of 0 means loop until stopped.
		assertTrue(player.isPlaying() && player.isLooping());
		engine("mdaClipSetVolume", clip, 50);
		// Volume 50 of 100 becomes 0.5 for each channel.
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0.001f);
		engine("mdaStop", clip);
		assertFalse(player.isPlaying());

		engine("PlayEffectSound", clip, 100);
		// PlayEffectSound plays once, at the full volume 100 it was given.
		assertTrue(player.isPlaying() && !player.isLooping());
		assertEquals(1f, shadowOf(player).getLeftVolume(), 0.001f);
		engine("StopEffectSound", clip);
		assertFalse(player.isPlaying());

		engine("mdaClipFreePlayer", clip);
		// Freeing the player releases it, which leaves it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		engine("mdaClipFree", clip);
		// After mdaClipFree the number is gone, so playing it must do nothing and not throw.
		engine("mdaPlay", clip, 0);
	}

	@Test
	public void textIsMeasuredAndDrawn() throws Exception {
		// Mixes non-ASCII and ASCII characters to check that the bytes are decoded as UTF-8.
		byte[] text = "크로 Hi".getBytes(StandardCharsets.UTF_8);
		engine("SetFontColor", 255, 0, 0);
		engine("SetFontSize", text, 20);
		int width = (Integer) engine("GetFWidth"), height = (Integer) engine("GetFHeight");
		int top = (Integer) engine("GetFTop"), bottom = (Integer) engine("GetFBottom");
		// A 20 px font gives text wider than 20 px for these characters, a top above the baseline
		// (negative) and a bottom below it (positive).
		assertTrue(width > 20 && top < 0 && bottom > 0);
		assertEquals(bottom - top, height);

		engine("GetText", text);
		Object[] image = Engine.calls("SetTextImage").get(0);
		int[] pixels = (int[]) image[0];
		// The image sent to the engine must have exactly the measured width and height.
		assertArrayEquals(new Object[] {width, height}, new Object[] {image[1], image[2]});
		assertEquals(width * height, pixels.length);
		boolean red = false;
		for (int pixel : pixels) {
			// At least one fully opaque pure red pixel shows the colour set by SetFontColor was
			// drawn.
			red |= Color.alpha(pixel) == 255 && Color.red(pixel) == 255 && Color.green(pixel) == 0;
		}
		assertTrue(red);
	}

	@Test
	public void pagesAndOtherApps() throws Exception {
		engine("ExeWebView", "http://localhost/event");
		Dialog page = ShadowDialog.getLatestDialog();
		// The WebView is the only child of the dialog's content frame.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://localhost/event", shadowOf(web).getLastLoadedUrl());
		// Nothing is reported while the page is still open.
		assertTrue(Engine.calls("SetWebClose").isEmpty());
		page.dismiss();
		// The dismiss listener runs from a posted message, so the main looper is run before
		// checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lastArg("SetWebClose"));

		engine("MoveMarket");
		assertEquals("market://details?id=com.evrerix.croatoanluno",
				shadowOf(activity).getNextStartedActivity().getDataString());
		engine("ExeCustomerCenter");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		engine("callplace");
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void resourcesByPath() throws Exception {
		File file = new File(activity.getFilesDir(), "map.dat");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] {1, 2, 3, 4, 5});
		out.close();
		assertEquals(5, engine("knlGetResourceID", file.getPath()));
		assertEquals(-1, engine("knlGetResourceID", file.getPath() + ".missing"));
		assertEquals(5, engine("knlGetResource", file.getPath()));
	}

	@Test
	public void nicknameIsAskedFilteredKeptAndCleared() throws Exception {
		engine("SetNickName");
		Intent ask = shadowOf(activity).getNextStartedActivity();
		// SetNickName only starts the dialog activity; the test builds that activity itself from
		// the started intent.
		assertEquals(NickNameDialogAcivity.class.getName(), ask.getComponent().getClassName());
		NickNameDialogAcivity asking = Robolectric.buildActivity(NickNameDialogAcivity.class, ask).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = (EditText) dialog.findViewById(R.id.NickNameText);
		field.append("Luno7");
		field.append("!");
		// The "!" is filtered out; letters and digits are kept.
		assertEquals("Luno7", field.getText().toString());
		field.append("abcdefghijklmnopqrstuvwxyz");
		// The field keeps at most 20 characters: "Luno7" plus the first 15 letters.
		assertEquals("Luno7abcdefghijklmno", field.getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing OK sends the nickname to the engine and closes the dialog activity.
		assertEquals("Luno7abcdefghijklmno", lastArg("SetNickNameWrite"));
		assertTrue(asking.isFinishing());

		Engine.reset();
		engine("GetNickName");
		// GetNickName reads back the name the dialog saved.
		assertEquals("Luno7abcdefghijklmno", lastArg("SetNickNameWrite"));
		engine("ClearNickName");
		engine("GetNickName");
		assertEquals("", lastArg("SetNickNameWrite"));
	}

	@Test
	public void deviceTokenIsRequested() throws Exception {
		engine("GetDeviceToken");
		Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals(GCM_MyIntentService.PROJECT_ID, register.getStringExtra("sender"));
		// The PendingIntent that identifies the app must be attached.
		assertNotNull(register.getParcelableExtra("app"));
	}

	@Test
	public void paymentIsUnpaidUntilTheStoreStandInPays() throws Exception {
		engine("SetPayment", "gem100", 1100, 1);
		Object[] outcome = Engine.calls("nativePurchaseCB").get(0);
		// While Billing is not paying, the flow ends cancelled with no Purchase, so
		// SetPaymentResult is 0.
		assertEquals(Billing.RESULT_USER_CANCELED, outcome[0]);
		assertNull(outcome[3]);
		assertEquals(0, lastArg("SetPaymentResult"));

		Billing.setPaying(true);
		engine("SetPayment", "gem100", 1100, 1);
		outcome = Engine.calls("nativePurchaseCB").get(1);
		assertEquals(Billing.RESULT_OK, outcome[0]);
		// The payload joins product, price and count with colons.
		assertEquals("gem100:1100:1", outcome[2]);
		assertEquals("gem100", ((Purchase) outcome[3]).getSku());
		assertEquals(1, lastArg("SetPaymentResult"));
	}

	@Test
	public void playGamesSignInAndAchievements() throws Exception {
		int tries = PlayGames.signInTries;
		assertEquals(0, engine("GetGoogleSignIn"));
		// Each GetGoogleSignIn begins a sign-in once; it still answers 0 because the sign-in has
		// not finished.
		assertEquals(tries + 1, PlayGames.signInTries);
		engine("Google_Achievement_Unlock", 3);
		// Unlocking while signed out records nothing.
		assertTrue(PlayGames.unlocked.isEmpty());

		PlayGames.signIn("player");
		assertEquals(1, engine("GetGoogleSignCheck"));
		engine("Google_Achievement_Unlock", 3);
		// Signed in, achievement 3 unlocks under the text of the string resource achievement_3.
		assertEquals(List.of(activity.getString(R.string.achievement_3)), PlayGames.unlocked);
		engine("GoogleAchievement");
		assertEquals(activity.getString(R.string.achievement_3),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		engine("GoogleLogout");
		assertEquals(0, engine("GetGoogleSignCheck"));
	}

	@Test
	public void bannerAndOfferwalls() throws Exception {
		View banner = activity.findViewById(R.id.adView);
		// The banner starts hidden.
		assertEquals(View.GONE, banner.getVisibility());
		engine("showBanner");
		assertEquals(View.VISIBLE, banner.getVisibility());
		engine("hideBanner");
		assertEquals(View.GONE, banner.getVisibility());
		String[][] walls = {{"StartInterstitialAd", "Interstitial"}, {"TapjoyOfferwall", "Tapjoy offerwall"},
				{"TnkOfferwall", "Tnk offerwall"}, {"AdpopconOfferwall", "Adpopcon offerwall"}};
		for (String[] wall : walls) {
			engine(wall[0]);
			// Each ad opens a dialog titled with the name its method passes to Ads.open.
			assertEquals(wall[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		}
	}

	@Test
	public void withoutListenerCallbacksAnswerFallbacks() throws Exception {
		// With no listener the bridge methods cannot reach the activity and must answer fallback
		// values instead.
		natives.setListener(null);
		assertEquals(-1, engine("mdaClipCreate"));
		assertEquals(-1, engine("knlGetResourceID", "/nothing"));
		assertEquals(0L, engine("getPhoneNum"));
		engine("OnSysError", "lost");
		// No dialog appears without a listener.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
