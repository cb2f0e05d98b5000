/*
 * Stand-in for the store's in-app billing service, which is not here. It is set up with the app's
 * public key and answers every purchase as unpaid (RESULT_USER_CANCELED, no Purchase); only a
 * test's own call to setPaying(true) makes it pay.
 */
package standin;

import com.evrerix.croatoanluno.Purchase;

public final class Billing {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;

	public interface OnPurchaseFinished {
		void onPurchaseFinished(int response, String message, Purchase purchase);
	}

	private static boolean paying = false;

	/** For tests only. */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	/** The real service checks its answers against this key; the stand-in never answers signed. */
	public Billing(String base64PublicKey) {
	}

	public void launchPurchaseFlow(String sku, String developerPayload, OnPurchaseFinished listener) {
		if (paying) {
			listener.onPurchaseFinished(RESULT_OK, "Success", new Purchase(sku));
		} else {
			listener.onPurchaseFinished(RESULT_USER_CANCELED, "User canceled", null);
		}
	}
}
