/*
 * Turns incoming push messages into one tappable notification whose tap opens a screen chosen from
 * routing keys in the push bundle. onReceive keeps the context and calls handlePush, which checks
 * the app's notification setting, reads the title and routing keys (each defaulting to an empty
 * string) and passes them to the seven-argument sendNotification. That method clears the app's
 * notifications, builds an intent, usually to LandingActivity with a goPage extra, wraps it in a
 * PendingIntent and posts it under id 12346. The routing variants and removeNotification reach the
 * system through the static App.me, while the one-argument variant uses the stored context.
 */
package com.ixletor.tvbmytv;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.microsoft.windowsazure.notifications.NotificationsHandler;
import com.ixletor.tvbmytv.activity.CategoryDetailActivity;
import com.ixletor.tvbmytv.activity.CategoryDetailFilterActivity;
import com.ixletor.tvbmytv.activity.EditorialGroupActivity;
import com.ixletor.tvbmytv.activity.HomeActivity;
import com.ixletor.tvbmytv.activity.LandingActivity;
import com.ixletor.tvbmytv.activity.LiveActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailEpisodeActivity;
import com.ixletor.tvbmytv.activity.TVBActivity;
import com.ixletor.tvbmytv.activity.TVBFragmentActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.model.CategoryItem;

public class HubHandler extends NotificationsHandler {

	/**
	 * Id for the one-argument sendNotification; the routing variants post under 12346, so these
	 * two kinds never replace each other, though removeNotification cancels both.
	 */
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	Context ctx;
	/**
	 * Static, so it is shared by every handler instance; it is written through setCurActivity.
	 */
	static TVBActivity curActivity;


	/**
	 * Set by the one-argument sendNotification; the routing variants declare a local of the same
	 * name that shadows this field.
	 */
	private NotificationManager mNotificationManager;


	/**
	 * ctx must be stored before handlePush because the one-argument sendNotification reads it.
	 */
	@Override
	public void onReceive(Context context, Bundle bundle) {
		Log.e("", "PUSH onReceive");
		ctx = context;
		handlePush(bundle);
	}


	private void sendNotification(String msg) {
		mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		// Request code 0 with no flags, so an existing PendingIntent for an equal intent is reused
		// as it is.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				new Intent(ctx, TVBFragmentActivity.class), 0);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(ctx)
						.setSmallIcon(getNotificationIcon())
						.setContentTitle("Notification Hub Demo")
						.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
						.setContentText(msg);
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}


	public static void setCurActivity(TVBActivity _curActivity) {
		curActivity = _curActivity;
	}

	/**
	 * The setting is reloaded on every push, so a change takes effect at the next message; when
	 * notifications are off the push is dropped.
	 */
	public void handlePush(Bundle extras) {

		// When App.me is null the setting check is skipped; sendNotification then throws on
		// App.me, and the catch below prints the exception, so nothing is posted.
		if (App.me != null) {
			App.me.loadNotificationSetting();
			if (!App.needNotification) {
				return;
			}
		}

		// Empty defaults keep the equalsIgnoreCase calls in sendNotification from seeing null when
		// a key is absent.
		String pageId = "";
		String homeId = "";
		String catId = "";
		String pId = "";
		String eId = "";
		String channel = "";

		String msg = "";

		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			Log.d("TAG", String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
		}

		// The title becomes the notification text.
		if (extras.containsKey("title")) {
			msg = extras.getString("title");
		}
		if (extras.containsKey("pageId")) {
			pageId = extras.getString("pageId");
		}
		if (extras.containsKey("homeId")) {
			homeId = extras.getString("homeId");
		}
		if (extras.containsKey("catId")) {
			catId = extras.getString("catId");
		}
		if (extras.containsKey("pId")) {
			pId = extras.getString("pId");
		}
		if (extras.containsKey("eId")) {
			eId = extras.getString("eId");
		}
		if (extras.containsKey("channel")) {
			channel = extras.getString("channel");
		}


		// sendNotification declares Exception; any failure is printed here and the push is
		// dropped.
		try {

			if (curActivity != null) {
			}

			if (!msg.isEmpty()) {

				sendNotification(msg, pageId, homeId, catId, pId, eId, channel);

			} else {
				sendNotification("", pageId, homeId, catId, pId, eId, channel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels every notification this app has posted, including ids 1 and 12346; needs App.me set.
	 */
	public static void removeNotification() throws Exception {
		NotificationManager mNotificationManager = (NotificationManager) App.me.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}


	public void sendNotification(String msg, String pageId, String homeId, String catId, String pId, String eId, String channel) throws Exception {

		// Clearing first leaves at most one of this app's notifications visible.
		removeNotification();

		NotificationManager mNotificationManager = (NotificationManager) App.me.getSystemService(Context.NOTIFICATION_SERVICE);

		Log.e("TAG", "pageId " + pageId);

		// Opened through the landing page, which forwards to "goPage"
		Intent resultIntent = new Intent(App.me, LandingActivity.class);
		// goPage is set to HomeActivity up front, so an unmatched homeId still goes home; homeId
		// "3" overwrites it with LiveActivity because putExtra replaces a value under the same
		// key.
		if (pageId.equalsIgnoreCase("1")) {
			Log.e("TAG", "homeId " + homeId);
			resultIntent.putExtra("goPage", "HomeActivity");
			if (homeId.equalsIgnoreCase("")) {// home
				resultIntent.putExtra("goPage", "HomeActivity");
				resultIntent.putExtra("mode", 0);
			} else if (homeId.equalsIgnoreCase("1")) {
				resultIntent.putExtra("goPage", "HomeActivity");
				resultIntent.putExtra("subMode", 0);
				resultIntent.putExtra("mode", 1);
			} else if (homeId.equalsIgnoreCase("2")) {
				resultIntent.putExtra("goPage", "HomeActivity");
				resultIntent.putExtra("subMode", 1);
				resultIntent.putExtra("mode", 1);
			} else if (homeId.equalsIgnoreCase("3")) {
				resultIntent.putExtra("goPage", "LiveActivity");
			}
		}

		if (pageId.equalsIgnoreCase("2")) {
			resultIntent.putExtra("goPage", "LiveActivity");
			resultIntent.putExtra("targetId", channel);
		}
		// Unlike pages 1, 2 and 4, this replaces the landing intent with a direct one, so no
		// goPage is sent; a listing_type of programme (any case) opens the filter screen, any
		// other type the plain detail screen, and an unknown path the detail screen with
		// targetPath alone.
		if (pageId.equalsIgnoreCase("3")) {

			CategoryItem item = App.me.getCategoryByPath(catId);

			if (item != null && item.listing_type.equalsIgnoreCase("programme")) {
				resultIntent = new Intent(App.me, CategoryDetailFilterActivity.class);
				resultIntent.putExtra("listing_type", item.listing_type);
				resultIntent.putExtra("targetName", "" + item.getName());

			} else if (item != null) {
				resultIntent = new Intent(App.me, CategoryDetailActivity.class);
				resultIntent.putExtra("listing_type", item.listing_type);
				resultIntent.putExtra("targetName", "" + item.getName());

			} else {
				resultIntent = new Intent(App.me, CategoryDetailActivity.class);
			}

			resultIntent.putExtra("targetPath", catId);
		}

		// A non-empty eId wins: pId "100" with eId "" opens the programme as targetId "100", while
		// eId "7" opens episode "7" and pId is not sent.
		if (pageId.equalsIgnoreCase("4")) {


			if (eId.equalsIgnoreCase("")) {
				resultIntent.putExtra("goPage", "ProgrammeDetailActivity");
				resultIntent.putExtra("targetId", pId);
			} else {
				resultIntent.putExtra("goPage", "ProgrammeDetailEpisodeActivity");
				resultIntent.putExtra("targetId", eId);
			}
		}

		resultIntent.putExtra("isNotification", true);

		// setFlags clears earlier flags before NEW_TASK is added; NEW_TASK is needed to start an
		// activity from a non-Activity context, and CLEAR_TOP finishes activities above an
		// existing instance of the target.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0, FLAG_UPDATE_CURRENT rewrites the extras of an existing matching
		// PendingIntent, so the tap follows the newest push.
		PendingIntent contentIntent = PendingIntent.getActivity(
				App.me,
				0 /* Request code */,
				resultIntent,
				PendingIntent
						.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(App.me)
						.setSmallIcon(getNotificationIcon())
						.setLargeIcon(getNotificationLarge())
						.setContentTitle(App.me.getString(R.string.app_name))
						.setDefaults(Notification.DEFAULT_SOUND)
						.setAutoCancel(true)
						.setContentText(msg);
		mBuilder.setContentIntent(contentIntent);
		// The fixed id means each new push replaces the notification shown before it.
		mNotificationManager.notify(12346, mBuilder.build());
	}


	/**
	 * Alternative routing that maps pageId "1" to "10" straight to activities rather than going
	 * through the landing page; any other value opens the landing page.
	 */
	public void sendNotification(String msg, String pageId, String catPath, String progId, String videoId, String channelId, String liveId, String editorialId) throws Exception {

		removeNotification();

		NotificationManager mNotificationManager = (NotificationManager) App.me.getSystemService(Context.NOTIFICATION_SERVICE);

		// Stays the target when pageId matches none of "1" to "10".
		Intent resultIntent = new Intent(App.me, LandingActivity.class);

		if (pageId.equalsIgnoreCase("1")) {
			resultIntent = new Intent(App.me, HomeActivity.class);
			resultIntent.putExtra("mode", 0);
		}
		if (pageId.equalsIgnoreCase("2")) {
			resultIntent = new Intent(App.me, HomeActivity.class);
			resultIntent.putExtra("mode", 1);
		}
		// Same category resolution as the seven-argument variant, but no targetName is sent.
		if (pageId.equalsIgnoreCase("3")) {


			CategoryItem item = App.me.getCategoryByPath(catPath);

			if (item != null && item.listing_type.equalsIgnoreCase("programme")) {
				resultIntent = new Intent(App.me, CategoryDetailFilterActivity.class);
				resultIntent.putExtra("listing_type", item.listing_type);
			} else if (item != null) {
				resultIntent = new Intent(App.me, CategoryDetailActivity.class);
				resultIntent.putExtra("listing_type", item.listing_type);
			} else {
				resultIntent = new Intent(App.me, CategoryDetailActivity.class);
			}


			resultIntent.putExtra("targetPath", catPath);
		}

		if (pageId.equalsIgnoreCase("4")) {
			resultIntent = new Intent(App.me, ProgrammeDetailActivity.class);
			resultIntent.putExtra("targetId", progId);
		}

		if (pageId.equalsIgnoreCase("5")) {
			resultIntent = new Intent(App.me, ProgrammeDetailEpisodeActivity.class);
			resultIntent.putExtra("targetId", videoId);
		}

		if (pageId.equalsIgnoreCase("6")) {
			resultIntent = new Intent(App.me, EditorialGroupActivity.class);
			resultIntent.putExtra("targetId", channelId);
		}

		// Pages "7" and "8" both open the live screen in mode 2; "8" also passes liveId as
		// targetId.
		if (pageId.equalsIgnoreCase("7")) {
			resultIntent = new Intent(App.me, LiveActivity.class);
			resultIntent.putExtra("mode", 2);
		}

		if (pageId.equalsIgnoreCase("8")) {
			resultIntent = new Intent(App.me, LiveActivity.class);
			resultIntent.putExtra("mode", 2);
			resultIntent.putExtra("targetId", liveId);
		}

		if (pageId.equalsIgnoreCase("9")) {
			resultIntent = new Intent(App.me, EditorialGroupActivity.class);
			resultIntent.putExtra("targetId", editorialId);

		}

		if (pageId.equalsIgnoreCase("10")) {
			resultIntent = new Intent(App.me, HomeActivity.class);
			resultIntent.putExtra("mode", 3);

		}
		resultIntent.putExtra("isNotification", true);

		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_CANCEL_CURRENT cancels a matching earlier PendingIntent and creates a new one, so
		// an older notification's tap stops working.
		PendingIntent contentIntent = PendingIntent.getActivity(
				App.me,
				0 /* Request code */,
				resultIntent,
				PendingIntent
						.FLAG_CANCEL_CURRENT);
		// This variant always uses ic_launcher as the small icon and sets no large icon.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(App.me)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(App.me.getString(R.string.app_name))
						.setDefaults(Notification.DEFAULT_SOUND)
						.setAutoCancel(true)
						.setContentText(msg);
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(12346, mBuilder.build());

	}

	/**
	 * API 21 (Lollipop) and later get ic_notification; earlier versions get ic_launcher.
	 */
	int getNotificationIcon() {
		boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.ic_notification : R.drawable.ic_launcher;
	}

	Bitmap getNotificationLarge() {
		// The launcher drawable is cast to BitmapDrawable and its bitmap becomes the large icon.
		return ((BitmapDrawable) App.me.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
	}

}
