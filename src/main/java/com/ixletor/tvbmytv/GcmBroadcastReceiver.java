/*
 * Receives GCM push broadcasts and shows them as a status-bar notification. onReceive first runs
 * handlePush, which reads the known extras and calls sendNotification, and then hands the same
 * intent to GcmIntentService under a wake lock. sendNotification cancels all of the app's
 * notifications and posts one under a fixed id, so only the latest push stays visible. The tap
 * target is chosen from the pageId extra. curActivity is a static set from outside through
 * setCurActivity, and the only use here is a null test.
 */
package com.ixletor.tvbmytv;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.ixletor.tvbmytv.activity.CategoryDetailActivity;
import com.ixletor.tvbmytv.activity.EditorialGroupActivity;
import com.ixletor.tvbmytv.activity.HomeActivity;
import com.ixletor.tvbmytv.activity.LandingActivity;
import com.ixletor.tvbmytv.activity.LiveActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailEpisodeActivity;
import com.ixletor.tvbmytv.activity.TVBActivity;
import com.ixletor.tvbmytv.app.App;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	private NotificationManager mNotificationManager;

	public GcmBroadcastReceiver() {
		super();
	}

	static String roomId = "";
	static String p2pUserId = "";
	static int mode;
	static TVBActivity curActivity;

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.e("TAG", "onReceive");
		// Runs before the intent's component is rewritten, so handlePush sees the push extras as
		// delivered; setComponent changes that same Intent object.
		handlePush(intent);

		// Explicitly specify that GcmIntentService will handle the intent.
		ComponentName comp = new ComponentName(context.getPackageName(),
				GcmIntentService.class.getName());
		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(comp)));
		// Marks the broadcast as handled for an ordered-broadcast sender.
		setResultCode(Activity.RESULT_OK);
	}

	public static void setCurActivity(TVBActivity _curActivity) {
		curActivity = _curActivity;
	}

	/**
	 * Each known key defaults to "" when absent, so a push without pageId goes to the landing
	 * page. Any exception from posting is caught here, so onReceive still starts the service.
	 */
	public void handlePush(Intent intent) {
		Log.d("TAG", "handlePush");
		Bundle bundle = intent.getExtras();
		String title = "";
		String pageId = "";
		String catPath = "";
		String progId = "";
		String videoId = "";
		String channelId = "";
		String liveId = "";
		String editorialId = "";

		// Logs every extra with its value and runtime class.
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			Log.d("TAG", String.format("%s %s (%s)", key, value.toString(),
					value.getClass().getName()));
		}
		if (bundle.containsKey("title"))
			title = bundle.getString("title");
		if (bundle.containsKey("pageId"))
			pageId = bundle.getString("pageId");
		if (bundle.containsKey("catPath"))
			catPath = bundle.getString("catPath");
		if (bundle.containsKey("videoId"))
			videoId = bundle.getString("videoId");
		if (bundle.containsKey("channelId"))
			channelId = bundle.getString("channelId");
		if (bundle.containsKey("liveId"))
			liveId = bundle.getString("liveId");
		if (bundle.containsKey("progId"))
			progId = bundle.getString("progId");
		if (bundle.containsKey("editorialId"))
			editorialId = bundle.getString("editorialId");

		try {
			// Both branches have the same outcome: a non-empty title becomes the notification
			// text, otherwise the fixed default text is used.
			if (curActivity != null) {
				if(!title.isEmpty()){
					sendNotification(title, pageId, catPath, progId, videoId,
							channelId, liveId, editorialId);
				}else{
					sendNotification("你有新信息", pageId, catPath, progId, videoId,
							channelId, liveId, editorialId);
				}

			} else {
				if (title.isEmpty()) {
					sendNotification("你有新信息", pageId, catPath, progId, videoId,
							channelId, liveId, editorialId);
				} else {
					sendNotification(title, pageId, catPath, progId, videoId,
							channelId, liveId, editorialId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * Static so it can be called without a receiver instance; it goes through the application
     * context in App.me.
     */
    public static void removeNotification() throws Exception {
        NotificationManager mNotificationManager = (NotificationManager) App.me
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();

    }
	// Put the message into a notification and post it.
	public void sendNotification(String message, String pageId,
			String catPath, String progId, String videoId, String channelId,
			String liveId, String editorialId) throws Exception {
		
		// Clearing first removes any notification that would otherwise remain beside the new one.
		removeNotification();
		
		NotificationManager mNotificationManager = (NotificationManager) App.me
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A constant id means each new push replaces the previous notification instead of
		// stacking.
		int id = 12346;
		// The default target, kept when pageId matches no case, for example "" or "11".
		Intent resultIntent = new Intent(App.me, LandingActivity.class);

		
		// pageId "1"–"10" selects the screen; any other opens the landing page. "1", "2" and "10"
		// open HomeActivity with mode 0, 1 and 3. "7" and "8" open LiveActivity with mode 2, and
		// "8" also passes the channel as targetId.
		if(pageId.equalsIgnoreCase("1")){
			resultIntent = new Intent(App.me, HomeActivity.class);
			resultIntent.putExtra("mode", 0);
		}
		if(pageId.equalsIgnoreCase("2")){
			resultIntent = new Intent(App.me, HomeActivity.class);
			resultIntent.putExtra("mode", 1);
		}
		
		if(pageId.equalsIgnoreCase("3")){
			resultIntent = new Intent(App.me, CategoryDetailActivity.class);
			resultIntent.putExtra("targetPath", catPath);
		}
		
		if(pageId.equalsIgnoreCase("4")){
			resultIntent = new Intent(App.me, ProgrammeDetailActivity.class);
			resultIntent.putExtra("targetId", progId);
		}
		
		if(pageId.equalsIgnoreCase("5")){
			resultIntent = new Intent(App.me, ProgrammeDetailEpisodeActivity.class);
			resultIntent.putExtra("targetId", videoId);
		}
		
		if(pageId.equalsIgnoreCase("6")){
			resultIntent = new Intent(App.me, EditorialGroupActivity.class);
			// Case "6" passes channelId as targetId, while case "9" below passes editorialId to
			// the same screen.
			resultIntent.putExtra("targetId", channelId);
		}
		
		if(pageId.equalsIgnoreCase("7")){
			resultIntent = new Intent(App.me, LiveActivity.class);
			resultIntent.putExtra("mode", 2);
		}
		
		if(pageId.equalsIgnoreCase("8")){
			resultIntent = new Intent(App.me, LiveActivity.class);
			resultIntent.putExtra("mode", 2);
			resultIntent.putExtra("targetId", liveId);
		}
		
		if(pageId.equalsIgnoreCase("9")){
			resultIntent = new Intent(App.me, EditorialGroupActivity.class);
			resultIntent.putExtra("targetId", editorialId);
		}
		
		if(pageId.equalsIgnoreCase("10")){
			resultIntent = new Intent(App.me, HomeActivity.class);
			resultIntent.putExtra("mode", 3);
		}

		resultIntent.putExtra("isNotification", true);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// setFlags replaces any earlier flags and addFlags ORs in NEW_TASK. NEW_TASK is required
		// because the start comes from the application context rather than an Activity.
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// With request code 0 and FLAG_CANCEL_CURRENT, each push cancels the previous
		// PendingIntent, so a tap never delivers a stale pageId's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(App.me, 0,
				resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// The title is always the app name, and the push text goes in the body. The notification
		// plays the default sound and dismisses itself when tapped.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				App.me).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(App.me.getString(R.string.app_name))
				.setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true)
				.setContentText(message);
		
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(id, mBuilder.build());

	}

}
