package com.ixletor.tvbmytv;

import android.app.IntentService;
import android.content.Intent;

/**
 * Takes the push intent GcmBroadcastReceiver hands on (the notification is already posted) and
 * releases the wake lock the receiver took.
 */
public class GcmIntentService extends IntentService {

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
