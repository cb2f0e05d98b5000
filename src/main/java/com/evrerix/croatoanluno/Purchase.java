package com.evrerix.croatoanluno;

/**
 * A purchase made through the store's billing service; natives.nativePurchaseCB hands it to the
 * engine.
 */
public class Purchase {
	String mSku;
	String mDeveloperPayload;

	public Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
}
