/*
 * Stand-in for Play Games services (sign-in and achievements), which are not here. Nobody is
 * signed in until a test's own call to signIn; a sign-in started by the game only counts the try.
 * Unlocked achievements are kept for the signed-in player and shown in a plain dialog.
 */
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class PlayGames {
	private static String player;
	public static int signInTries;
	public static final List<String> unlocked = new ArrayList<String>();

	/** For tests only: the player accepts a sign-in. */
	public static void signIn(String name) {
		player = name;
	}

	public static void beginUserInitiatedSignIn(Activity activity) {
		signInTries++;
	}

	public static boolean isSignedIn() {
		return player != null;
	}

	public static void signOut() {
		player = null;
		unlocked.clear();
	}

	public static void unlockAchievement(String id) {
		if (isSignedIn() && !unlocked.contains(id)) {
			unlocked.add(id);
		}
	}

	public static void showAchievements(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("Achievements")
				.setMessage(TextUtils.join("\n", unlocked)).setPositiveButton(android.R.string.ok, null).show();
	}
}
