// Stand-in for the Azure notifications-handler library's
// com.microsoft.windowsazure.notifications.NotificationsHandler: gets each pushed bundle.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {

	public void onReceive(Context context, Bundle bundle) {
	}
}
