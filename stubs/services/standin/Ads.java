/*
 * Stand-in for the ad networks' SDKs (banner, interstitial, and the Tapjoy, Tnk and Adpopcon
 * offerwalls), which are not here: the banner is a plain placeholder bar, and an interstitial or
 * offerwall opens as a plain dialog that names it.
 */
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class Ads {
	public static View banner(Context context) {
		TextView banner = new TextView(context);
		banner.setText("AD");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(0xFF1F344B);
		banner.setMinHeight(50);
		return banner;
	}

	public static void open(Activity activity, String name) {
		new AlertDialog.Builder(activity).setTitle(name).setPositiveButton(android.R.string.ok, null).show();
	}
}
