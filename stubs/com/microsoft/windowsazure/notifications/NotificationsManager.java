// Stand-in for the Azure notifications-handler library's
// com.microsoft.windowsazure.notifications.NotificationsManager: registers the app's handler class
// for a sender id; deliver() hands a pushed bundle to a new instance of it, as the library's
// broadcast receiver does when a push arrives.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class NotificationsManager {

	static Class<? extends NotificationsHandler> handlerClass;
	static String senderId;

	public static void handleNotifications(Context context, String gcmSenderId, Class<? extends NotificationsHandler> notificationsHandlerClass) {
		senderId = gcmSenderId;
		handlerClass = notificationsHandlerClass;
	}

	/** A push for the registered sender arrives; false when no handler is registered. */
	public static boolean deliver(Context context, Bundle bundle) {
		if (handlerClass == null) {
			Log.e("NotificationsManager", "no handler registered");
			return false;
		}
		try {
			handlerClass.getDeclaredConstructor().newInstance().onReceive(context, bundle);
			return true;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
