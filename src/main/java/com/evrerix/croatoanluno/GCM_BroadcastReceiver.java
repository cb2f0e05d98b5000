package com.evrerix.croatoanluno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives C2DM's REGISTRATION and RECEIVE broadcasts and hands each to GCM_MyIntentService.
 */
public class GCM_BroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		GCM_MyIntentService.runIntentInService(context, intent);
	}
}
