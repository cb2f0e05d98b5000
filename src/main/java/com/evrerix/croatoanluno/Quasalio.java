/*
 * Hosts the game engine on Android. onCreate puts the GLView on screen with a hidden ad banner at
 * the bottom, registers this activity as natives' event listener, starts GameThread's frame loop
 * and then calls startGame. From then on the engine calls the public methods here for sound clips,
 * text images, device queries, web pages, billing, push registration, Play Games and ads, and it
 * gets answers as return values or through calls on nati and natives. State kept between calls
 * lives in statics read elsewhere (mGLView, nati, gameThread, XHandler's fields), in the clip
 * table and in the last font measurements. onPause, onResume and onDestroy pass the lifecycle on
 * to both the frame loop and the engine.
 */
package com.evrerix.croatoanluno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

import quasalio.core.natives;
import standin.Ads;
import standin.Billing;
import standin.PlayGames;

/**
 * The launcher: shows the engine's GLView, starts the frame loop and then the engine, and answers
 * the engine's callbacks. Callbacks come from the engine's thread, so view work goes through
 * runOnUiThread.
 */
public class Quasalio extends Activity implements natives.EventListener {
	/**
	 * Static so that XHandler, GameThread and the tests reach the one view made in onCreate; each
	 * onCreate replaces it.
	 */
	public static GLView mGLView;
	/**
	 * Instance used for the calls that answer the engine (SetUUID, SetWebClose, SetNickNameWrite,
	 * the payment results), while pause, resume and finish go through natives' statics.
	 */
	public static natives nati;
	/**
	 * The frame loop; SetSpeed, onPause, onResume and onDestroy all act on it.
	 */
	static GameThread gameThread;
	/** Where the nickname last entered and this device's UUID are kept. */
	static final String PREFS = "quasalio";

	/**
	 * Built from the key in Define and used only by SetPayment.
	 */
	private Billing billing;
	/**
	 * Maps a clip number to its MediaPlayer; a number maps to null when it is reserved but has no
	 * prepared player yet or any more.
	 */
	private final SparseArray<MediaPlayer> clips = new SparseArray<MediaPlayer>();
	/**
	 * Only grows, so a number freed by mdaClipFree is never handed out again.
	 */
	private int nextClip = 0;
	/**
	 * Shared by SetFontColor, SetFontSize and GetText, so a colour or size set once holds for
	 * every later text image.
	 */
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Results of the last measure call; the GetF getters only report these, so they hold data for
	 * the text passed to the latest SetFontSize or GetText.
	 */
	private int fWidth, fHeight, fBottom, fTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is also stored statically before anything can call back, because
		// XHandler.mainHwnd and the frame loop read it.
		mGLView = new GLView(this);
		setContentView(mGLView);
		// The banner is laid over the GL view along the bottom edge and starts GONE; its id is set
		// so that showBanner can later find it with findViewById.
		View banner = Ads.banner(this);
		banner.setId(R.id.adView);
		banner.setVisibility(View.GONE);
		addContentView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		XHandler.mainActivity = this;
		XHandler.mainHwnd = mGLView;
		billing = new Billing(Define.base64EncodedPublicKey);
		// Set before the frame loop and startGame, so that callbacks made from then on reach this
		// activity.
		natives.setListener(this);
		gameThread = new GameThread(this);
		gameThread.start();
		// startGame is the last step, after the view, billing, listener and frame loop all exist.
		nati = new natives();
		// The engine keeps its files in the app's private folder; the intro plays, this is not the
		// pro edition and Facebook is off.
		nati.startGame(getFilesDir().getAbsolutePath(), 1, 0, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The frame loop is stopped before the engine is paused, so no frame is driven into a
		// paused engine.
		gameThread.GameStop();
		natives.pauseGame();
		mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Mirrors onPause in the same order: frame loop, engine, then the GL view.
		gameThread.GameResume();
		natives.resumeGame();
		mGLView.onResume();
	}

	@Override
	protected void onDestroy() {
		// The frame loop is interrupted before the engine is finished, ahead of the platform's own
		// teardown.
		gameThread.interrupt();
		natives.finishGame();
		super.onDestroy();
	}

	private SharedPreferences prefs() {
		// One private preference file holds the keys "uuid" and "nickname".
		return getSharedPreferences(PREFS, MODE_PRIVATE);
	}

	private int stringId(String name) {
		// Looks the string up by name at run time; an unknown name gives 0, which is not a valid
		// resource id.
		return getResources().getIdentifier(name, "string", getPackageName());
	}

	//=====================================================================================
	// Speed, errors, messages
	//=====================================================================================
	public void SetSpeed(int speedCode) {
		// The speed code is handed on unchanged; the tests read it back from the thread's Speed
		// field.
		gameThread.SetSpeed(speedCode);
	}

	public void OnSysError(final String description) {
		// The dialog is built on the UI thread because this callback may arrive from the engine's
		// thread; its OK button only closes it.
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(Quasalio.this).setMessage(description)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	/** Message n is the string STRn. */
	public void OnMessage(final int messageCode) {
		runOnUiThread(new Runnable() {
			public void run() {
				// For example messageCode 2 shows the resource STR2.
				Toast.makeText(Quasalio.this, stringId("STR" + messageCode), Toast.LENGTH_LONG).show();
			}
		});
	}

	//=====================================================================================
	// Device
	//=====================================================================================
	public void OnVibrator(int milis, int gap) {
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{gap, milis}, -1);
	}

	public long getPhoneNum() {
		// getLine1Number can be null, for example with no SIM.
		String line = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		// Keeps only the digits: "+82 10-1234-5678" becomes "821012345678", returned as
		// 821012345678; no number at all returns 0.
		String digits = (line == null) ? "" : line.replaceAll("[^0-9]", "");
		return digits.length() == 0 ? 0 : Long.parseLong(digits);
	}

	public int GetAirplane() {
		// Reads the system setting with 0 as the default, so a missing setting counts as off; any
		// non-zero value maps to 1.
		return Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0 ? 1 : 0;
	}

	public int GetRingerMode() {
		// The raw AudioManager constant: 0 silent, 1 vibrate, 2 normal.
		return ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
	}

	/** Made once and kept, so the engine gets the same UUID on this device each time. */
	public void GetDevicesUUID() {
		String uuid = prefs().getString("uuid", null);
		// Only the first call makes a UUID; commit writes it before it is reported, so later calls
		// and later runs read back the same value.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs().edit().putString("uuid", uuid).commit();
		}
		nati.SetUUID(uuid);
	}

	public void AppExit() {
		finish();
	}

	//=====================================================================================
	// Sound: each clip number holds one MediaPlayer
	//=====================================================================================
	public int mdaClipCreate() {
		// Reserves the number with no player; mdaClipAllocPlayer fills it in later.
		clips.put(nextClip, null);
		// Post-increment returns the current number and then moves on: the first call returns 0,
		// the next 1.
		return nextClip++;
	}

	/** Sounds come by path (mdaClipAllocPlayer), so putting data in only makes a new clip. */
	public int mdaClipPutData() {
		return mdaClipCreate();
	}

	public void mdaClipAllocPlayer(int mpi, String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			// prepare runs synchronously, so the clip can be started as soon as this method
			// returns.
			player.prepare();
			// The player is stored only after it has prepared, so a failed path leaves the clip's
			// earlier entry as it was.
			clips.put(mpi, player);
		} catch (IOException e) {
			Log.e("devlog", "no sound at " + path, e);
			// A failed player is released at once; the clip stays silent, since mdaPlay skips a
			// null entry.
			player.release();
		}
	}

	public void mdaClipFreePlayer(int mpi) {
		MediaPlayer player = clips.get(mpi);
		if (player != null) {
			player.release();
			// The number stays reserved with a null entry, so a new player can be allocated to it.
			clips.put(mpi, null);
		}
	}

	public void mdaClipFree(int mpi) {
		mdaClipFreePlayer(mpi);
		// After removal, get returns null for this number, so any later play, stop or volume call
		// on it does nothing.
		clips.remove(mpi);
	}

	/** A loopCount of 0 or less loops until mdaStop; any other count plays the clip once. */
	public void mdaPlay(int mpi, int loopCount) {
		MediaPlayer player = clips.get(mpi);
		if (player != null) {
			// For example loopCount 0 loops, while PlayEffectSound's 1 plays once.
			player.setLooping(loopCount <= 0);
			player.start();
		}
	}

	/** Stops at the start of the clip, so that it can be played again. */
	public void mdaStop(int mpi) {
		MediaPlayer player = clips.get(mpi);
		if (player != null && player.isPlaying()) {
			// pause and seekTo are used instead of stop, because a stopped MediaPlayer would have
			// to be prepared again before start; this way mdaPlay can restart it at once.
			player.pause();
			player.seekTo(0);
		}
	}

	/** volume runs from 0 (silent) to 100 (full). */
	public void mdaClipSetVolume(int mpi, int volume) {
		MediaPlayer player = clips.get(mpi);
		if (player != null) {
			// Maps 0..100 onto MediaPlayer's 0..1 for both channels: 50 gives 0.5.
			player.setVolume(volume / 100f, volume / 100f);
		}
	}

	/** value is the effect's volume, as in mdaClipSetVolume. */
	public void PlayEffectSound(int ID, int value) {
		// Stopping first rewinds a clip that is still playing, so a repeated effect restarts from
		// its beginning.
		mdaStop(ID);
		mdaClipSetVolume(ID, value);
		mdaPlay(ID, 1);
	}

	public void StopEffectSound(int ID) {
		mdaStop(ID);
	}

	//=====================================================================================
	// Text: the engine's text bytes are UTF-8
	//=====================================================================================
	private String measure(byte[] text) {
		// The engine's bytes are decoded as UTF-8 before they are measured or drawn.
		String string = new String(text, Charset.forName("UTF-8"));
		Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
		// The width is rounded up so the bitmap in GetText holds the whole string.
		fWidth = (int) Math.ceil(textPaint.measureText(string));
		fTop = metrics.top;
		fBottom = metrics.bottom;
		// top lies above the baseline and is negative, bottom lies below it and is positive: top
		// -19 and bottom 5 give a height of 24.
		fHeight = fBottom - fTop;
		return string;
	}

	public void SetFontColor(int R, int V, int B) {
		// The middle argument is the green component.
		textPaint.setColor(Color.rgb(R, V, B));
	}

	public void SetFontSize(byte[] text, int num) {
		// The size is in pixels, and the text is measured at once so the GetF getters match the
		// new size.
		textPaint.setTextSize(num);
		measure(text);
	}

	public int GetFWidth() { return fWidth; }
	public int GetFHeight() { return fHeight; }
	public int GetFBottom() { return fBottom; }
	public int GetFTop() { return fTop; }

	public void GetText(byte[] text) {
		String string = measure(text);
		// Bitmap.createBitmap rejects a zero size, so empty text still gives a 1×1 image.
		int width = Math.max(1, fWidth), height = Math.max(1, fHeight);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Drawing the baseline at -fTop puts the top of the font's box on row 0.
		new Canvas(bitmap).drawText(string, 0, -fTop, textPaint);
		int[] pixels = new int[width * height];
		// The pixels come out row by row as ARGB ints, with a stride of one row's width.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// The bitmap is freed here; only the copied pixel array goes to the engine.
		bitmap.recycle();
		natives.SetTextImage(pixels, width, height);
	}

	//=====================================================================================
	// Pages and other apps
	//=====================================================================================
	/** The page shows in a WebView dialog; closing it tells the engine with SetWebClose(0). */
	private void showPage(final String url) {
		// Views and dialogs must be made on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				WebView web = new WebView(Quasalio.this);
				// With a WebViewClient set, links open inside this WebView and not in an outside
				// browser.
				web.setWebViewClient(new WebViewClient());
				web.loadUrl(url);
				Dialog page = new Dialog(Quasalio.this);
				page.setContentView(web);
				page.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// Reports 0 whatever way the dialog was closed: back key, outside tap or
						// dismiss.
						nati.SetWebClose(0);
					}
				});
				page.show();
			}
		});
	}

	public void ExeWebView(String url) {
		// Same dialog as ExeEventView.
		showPage(url);
	}

	public void ExeEventView(String url) {
		showPage(url);
	}

	public void MoveMarket() {
		// Opens the store's page for this app's own package.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	/** The code names no address for the customer centre: the mail starts with the game's name. */
	public void ExeCustomerCenter() {
		// An empty mailto address leaves the recipient to the user; only the subject is filled in.
		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
				.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)));
	}

	public void callplace() {
		// Opens the dialer with no number.
		startActivity(new Intent(Intent.ACTION_DIAL));
	}

	//=====================================================================================
	// Resources: files by path
	//=====================================================================================
	public int knlGetResourceID(String pathStr) {
		File file = new File(pathStr);
		// Answers the file's length in bytes, or -1 when the path is not a regular file (missing
		// or a folder).
		return file.isFile() ? (int) file.length() : -1;
	}

	/** Reads the whole file and answers how many bytes it read, -1 when it can't. */
	public int knlGetResource(String pathStr) {
		try {
			// A missing file gives a size of -1; the negative array size throws, and the catch
			// turns that into -1.
			byte[] data = new byte[knlGetResourceID(pathStr)];
			DataInputStream in = new DataInputStream(new FileInputStream(pathStr));
			in.readFully(data);
			in.close();
			// The bytes are read, but only their count is returned.
			return data.length;
		} catch (Exception e) {
			return -1;
		}
	}

	//=====================================================================================
	// Nickname
	//=====================================================================================
	public void SetNickName() {
		// The dialog activity takes the nickname from the user and hands it to the engine itself.
		startActivity(new Intent(this, NickNameDialogAcivity.class));
	}

	public void GetNickName() {
		// Sends "" when no nickname has been saved or it has been cleared.
		nati.SetNickNameWrite(prefs().getString("nickname", ""));
	}

	public void ClearNickName() {
		// commit writes the removal before returning, so an immediate GetNickName sends "".
		prefs().edit().remove("nickname").commit();
	}

	//=====================================================================================
	// Push token: Google's push service answers GCM_MyIntentService with a REGISTRATION intent
	//=====================================================================================
	public void GetDeviceToken() {
		Intent register = new Intent("com.google.android.c2dm.intent.REGISTER");
		register.setPackage("com.google.android.gsf");
		// The PendingIntent lets the push service identify this app.
		register.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		register.putExtra("sender", GCM_MyIntentService.PROJECT_ID);
		// No token comes back here; it arrives later as a REGISTRATION broadcast.
		startService(register);
	}

	//=====================================================================================
	// Payment: the engine gets the outcome, and SetPaymentResult 1 when paid, else 0
	//=====================================================================================
	public void SetPayment(final String productId, int price, int count) {
		// Built once and used both as the store's developer payload and in the report to the
		// engine: "gem100", 1100 and 1 give "gem100:1100:1".
		final String payload = productId + ":" + price + ":" + count;
		runOnUiThread(new Runnable() {
			public void run() {
				// The purchase flow is launched on the UI thread.
				billing.launchPurchaseFlow(productId, payload, new Billing.OnPurchaseFinished() {
					public void onPurchaseFinished(int response, String message, Purchase purchase) {
						// The raw outcome goes first, then the plain verdict: 1 only when a
						// Purchase came back, even if response reports something else.
						nati.nativePurchaseCB(response, message, payload, purchase);
						nati.SetPaymentResult(purchase != null ? 1 : 0);
					}
				});
			}
		});
	}

	//=====================================================================================
	// Play Games
	//=====================================================================================
	public void GoogleAchievement() {
		// Opened on the UI thread, since it shows UI.
		runOnUiThread(new Runnable() {
			public void run() {
				PlayGames.showAchievements(Quasalio.this);
			}
		});
	}

	public void Google_Achievement_Unlock(int ANum) {
		// For example ANum 3 looks up achievement_3; an unknown number gives id 0, and getString
		// then throws.
		PlayGames.unlockAchievement(getString(stringId("achievement_" + ANum)));
	}

	public int GetGoogleSignIn() {
		PlayGames.beginUserInitiatedSignIn(this);
		// Answers the state right after sign-in begins, so it is 0 unless the user is already
		// signed in.
		return GetGoogleSignCheck();
	}

	public int GetGoogleSignCheck() {
		return PlayGames.isSignedIn() ? 1 : 0;
	}

	public void GoogleLogout() {
		PlayGames.signOut();
	}

	//=====================================================================================
	// Ads
	//=====================================================================================
	private void showBanner(final int visibility) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Looks the banner up by the id given in onCreate and changes it on the UI thread.
				findViewById(R.id.adView).setVisibility(visibility);
			}
		});
	}

	public void showBanner() {
		showBanner(View.VISIBLE);
	}

	public void hideBanner() {
		showBanner(View.GONE);
	}

	private void openAd(final String name) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The name tells Ads which kind of ad to open; the four public methods below
				// differ only in this name.
				Ads.open(Quasalio.this, name);
			}
		});
	}

	public void StartInterstitialAd() {
		openAd("Interstitial");
	}

	public void TapjoyOfferwall() {
		openAd("Tapjoy offerwall");
	}

	public void TnkOfferwall() {
		openAd("Tnk offerwall");
	}

	public void AdpopconOfferwall() {
		openAd("Adpopcon offerwall");
	}
}
