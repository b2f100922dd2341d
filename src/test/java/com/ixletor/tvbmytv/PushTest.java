/*
 * Checks that a push's key/value payload ends as a notification under id 12346 whose tap opens the
 * right screen with the right extras. The payload can arrive through NotificationsManager.deliver
 * or as a GCM RECEIVE broadcast. push builds the Bundle that both routes use. posted reads the
 * notification back from Robolectric's NotificationManager shadow, and tapIntent unwraps the
 * intent its PendingIntent was built from. A test that posts nothing gets null from posted.
 */
package com.ixletor.tvbmytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ixletor.tvbmytv.activity.CategoryDetailActivity;
import com.ixletor.tvbmytv.activity.LandingActivity;
import com.ixletor.tvbmytv.activity.ProgrammeDetailActivity;
import com.ixletor.tvbmytv.app.App;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pushes through the Azure hub handler the app registers at start, and through the GCM receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Reads the arguments in pairs as key, value, key, value, storing each value as a String; for
	 * example, push("pageId", "1") gives pageId -> "1". An odd count throws
	 * ArrayIndexOutOfBoundsException when it reaches the last key.
	 */
	static Bundle push(String... keyValues) {
		Bundle b = new Bundle();
		for (int i = 0; i < keyValues.length; i += 2) {
			b.putString(keyValues[i], keyValues[i + 1]);
		}
		return b;
	}

	static Notification posted() {
		NotificationManager nm = (NotificationManager) App.me.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every route is expected to post under the fixed id 12346, so a notification posted under
		// any other id is not found and null comes back.
		return shadowOf(nm).getNotification(12346);
	}

	/** The screen the notification's tap opens. */
	static Intent tapIntent() {
		Notification n = posted();
		assertNotNull("no notification 12346", n);
		// getSavedIntent returns the Intent the PendingIntent was made from, so component, extras
		// and flags can be checked without launching anything.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void hubPushForHomeOpensLandingWithGoPage() {
		// deliver must return true for this payload, and the payload's title is what the content
		// text is checked against next.
		assertTrue(NotificationsManager.deliver(App.me, push("title", "New drama", "pageId", "1")));

		assertEquals("New drama", shadowOf(posted()).getContentText());
		Intent tap = tapIntent();
		assertEquals(LandingActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("HomeActivity", tap.getStringExtra("goPage"));
		assertEquals(0, tap.getIntExtra("mode", -1));
		// Masking with both flags checks that each of them is set while ignoring any other flags
		// the intent carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
				tap.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Test
	public void hubPushForCategoryOpensCategoryDetailWithItsPath() {
		NotificationsManager.deliver(App.me, push("title", "Cat", "pageId", "3", "catId", "drama"));

		Intent tap = tapIntent();
		assertEquals(CategoryDetailActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("drama", tap.getStringExtra("targetPath"));
	}

	@Test
	public void hubPushForEpisodeGoesThroughLanding() {
		NotificationsManager.deliver(App.me, push("pageId", "4", "pId", "p1", "eId", "e9"));

		Intent tap = tapIntent();
		assertEquals("ProgrammeDetailEpisodeActivity", tap.getStringExtra("goPage"));
		assertEquals("e9", tap.getStringExtra("targetId"));
	}

	@Test
	public void hubPushIsDroppedWhenNotificationsAreOff() {
		// The flag is changed and saved before delivery, so notifications are already off when the
		// handler runs.
		App.needNotification = false;
		App.me.saveNotificationSetting();

		NotificationsManager.deliver(App.me, push("title", "New drama", "pageId", "1"));

		// A null from posted shows that nothing went out under id 12346.
		assertNull(posted());
	}

	static void gcm(String... keyValues) {
		// Builds the broadcast a GCM message arrives as: addressed to the app's own package
		// through its category, with the payload as extras.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.addCategory(App.me.getPackageName());
		intent.putExtras(push(keyValues));
		// sent as Google Play services does, holding the permission the receiver asks for
		shadowOf(App.me).grantPermissions("com.google.android.c2dm.permission.SEND");
		App.me.sendBroadcast(intent);
		// The receiver runs on the main looper, so idling it makes the notification and the
		// started service visible before gcm returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gcmPushPostsNotificationWithTargetIdAndStartsTheService() {
		gcm("title", "Hi", "pageId", "4", "progId", "p1");

		assertEquals("Hi", shadowOf(posted()).getContentText());
		Intent tap = tapIntent();
		assertEquals(ProgrammeDetailActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("p1", tap.getStringExtra("targetId"));
		// getNextStartedService hands back the oldest started service not yet read; if none was
		// started it returns null and the next line fails.
		Intent service = shadowOf(App.me).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void gcmPushForCategoryPassesTargetPath() {
		gcm("pageId", "3", "catPath", "drama");

		// This payload has no title, so the content text is expected to be this fixed message
		// instead.
		assertEquals("你有新信息", shadowOf(posted()).getContentText());
		Intent tap = tapIntent();
		assertEquals(CategoryDetailActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("drama", tap.getStringExtra("targetPath"));
	}

	@Test
	public void gcmPushWithUnknownPageOpensLanding() {
		// A pageId that maps to no screen, here 42, must still give a tap that opens
		// LandingActivity.
		gcm("title", "Hi", "pageId", "42");

		assertEquals(LandingActivity.class.getName(), tapIntent().getComponent().getClassName());
	}
}
