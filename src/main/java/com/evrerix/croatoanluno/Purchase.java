package com.evrerix.croatoanluno;

/**
 * A purchase made through the store's billing service; natives.nativePurchaseCB hands it to the
 * engine.
 */
public class Purchase {
	String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() { return mSku; }
}
