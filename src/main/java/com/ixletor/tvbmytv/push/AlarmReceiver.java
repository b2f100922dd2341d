package com.ixletor.tvbmytv.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fires when an EPG reminder's alarm goes off and posts the Notification that EpgFragment built
 * into the "notification" extra (tapping it opens the channel in LiveActivity).
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Notification notification = intent.getParcelableExtra("notification");
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// each reminder was built at its own time, so its "when" keeps the notifications apart
		notificationManager.notify((int) notification.when, notification);
	}
}
