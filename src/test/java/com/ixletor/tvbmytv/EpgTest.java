/*
 * Robolectric tests reach the programme guide the way a user does. They open LiveActivity for a
 * channel and wait until App.me.curChannel has today's EPG. They then tap the EPG link and build
 * EpgActivity from the intent that tap started. Helpers render rows through the list adapter, find
 * programme rows by type, switch days through a tab bar and poll until the day's first title
 * appears. The reminder tests check AlarmManager's scheduled alarms, the notification that firing
 * one posts, and that App.me.alarmEPG is read back after restartApp builds a fresh App.
 */
package com.ixletor.tvbmytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.net.ConnectivityManager;
import android.view.View;

import com.ixletor.stub.server.ContentServer;
import com.ixletor.tvbmytv.activity.EpgActivity;
import com.ixletor.tvbmytv.activity.LiveActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.fragment.EpgFragment;
import com.ixletor.tvbmytv.listrow.LiveEPGDetailRow;
import com.ixletor.tvbmytv.listrow.LiveEPGTopRow;
import com.ixletor.tvbmytv.listrow.TabRow;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/** The programme guide, opened from the live screen's EPG link, against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EpgTest {

	@BeforeClass
	public static void startServer() {
		ContentServer.start();
	}

	@Before
	public void onWifi() {
		// Reuses EpisodeTest's helper, so every test starts on a connected Wi-Fi network.
		EpisodeTest.network(ConnectivityManager.TYPE_WIFI);
	}

	/** Opens the channel live, taps its EPG link and opens the guide it starts. */
	static EpgFragment open(String channel) throws Exception {
		final LiveActivity live = Robolectric.buildActivity(LiveActivity.class, new Intent(App.me, LiveActivity.class).putExtra("targetId", channel)).setup().get();
		// The EPG link is tapped only after today's listing for the channel has loaded. Polling
		// for up to ten seconds covers the asynchronous fetch.
		assertTrue(EpisodeTest.runUntil(10000, () -> App.me.curChannel != null && App.me.curChannel.todayEpgs != null && App.me.curChannel.todayEpgs.size() > 0));
		EpisodeTest.row(live.liveEPGFragment, LiveEPGTopRow.class).findViewById(R.id.top_text_epg).performClick();
		Intent intent = shadowOf(live).getNextStartedActivity();
		// The shadow only records the started intent, so the guide activity is built here from
		// that intent and its extras.
		EpgActivity act = Robolectric.buildActivity(EpgActivity.class, intent).setup().get();
		final EpgFragment epg = (EpgFragment) act.getSupportFragmentManager().findFragmentById(R.id.fragment_container_home);
		// Returns only after the list has grown past eight rows, so callers can read programme
		// rows at once.
		assertTrue(EpisodeTest.runUntil(10000, () -> epg.rows.size() > 8));
		return epg;
	}

	static View view(EpgFragment epg, int position) {
		// A null convertView makes the adapter inflate a fresh view, so the result reflects
		// current row data even for rows off screen.
		return epg.listView.getAdapter().getView(position, null, epg.listView);
	}

	/** Positions of the programme rows. */
	static ArrayList<Integer> programmes(EpgFragment epg) {
		ArrayList<Integer> positions = new ArrayList<Integer>();
		// Only LiveEPGDetailRow entries are kept. Element 0 of the result is therefore the list
		// position of the shown day's first programme.
		for (int i = 0; i < epg.rows.size(); i++) if (epg.rows.get(i) instanceof LiveEPGDetailRow) positions.add(i);
		return positions;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The index of the selected tab of a tab bar. */
	static int selected(View bar) {
		ViewGroup tabs = (ViewGroup) bar.findViewById(R.id.tab_content);
		for (int i = 0; i < tabs.getChildCount(); i++) if (tabs.getChildAt(i).isSelected()) return i;
		// Returns -1 when no tab is selected.
		return -1;
	}

	/** Taps a day in the in-list tab bar and waits for that day's programmes. */
	static void day(final EpgFragment epg, int day, String firstTitle) throws Exception {
		View bar = EpisodeTest.row(epg, TabRow.class);
		((ViewGroup) bar.findViewById(R.id.tab_content)).getChildAt(day).performClick();
		// The click starts a load. The wait ends only when the first programme title equals
		// firstTitle, which shows the new day replaced the old one.
		assertTrue(EpisodeTest.runUntil(10000, () -> firstTitle.equals(first(epg))));
	}

	static String first(EpgFragment epg) {
		// Returns an empty string while no programme rows exist, so the poll in day keeps waiting
		// instead of throwing.
		return programmes(epg).isEmpty() ? "" : text(view(epg, programmes(epg).get(0)), R.id.text_title);
	}

	static View alarm(EpgFragment epg, int programme) {
		// programme is an index among programme rows, not a list position: 1 means the day's
		// second programme.
		return view(epg, programmes(epg).get(programme)).findViewById(R.id.text_alarm);
	}

	static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) App.me.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void theChannelsGuideHasEightDaysAndOpensOnTheProgrammeOnAir() throws Exception {
		EpgFragment epg = open("jade");
		assertEquals("翡翠台", epg.getTitle().getText().toString());
		View bar = EpisodeTest.row(epg, TabRow.class);
		// Eight day tabs, with tab 0 selected when the guide opens.
		assertEquals(8, ((ViewGroup) bar.findViewById(R.id.tab_content)).getChildCount());
		assertEquals(0, selected(bar));

		ArrayList<Integer> programmes = programmes(epg);
		assertEquals(7, programmes.size());
		// Today has seven programmes, and the first starts at 00:00.
		assertEquals("00:00", text(view(epg, programmes.get(0)), R.id.text_time));
		int onAir = -1;
		for (int position : programmes) {
			// Keeps the last programme whose on-air label is visible.
			if (view(epg, position).findViewById(R.id.text_on_air).getVisibility() == View.VISIBLE) onAir = position;
		}
		// Gives the list a second to scroll before checking that the on-air row lies within the
		// visible range.
		AppStart.run(1000);
		assertTrue(onAir + " on screen", epg.listView.getFirstVisiblePosition() <= onAir && onAir <= epg.listView.getLastVisiblePosition());
	}

	@Test
	public void aDayTabShowsThatDayAndTheFloatingTabsFollow() throws Exception {
		EpgFragment epg = open("jade");
		View floating = epg.getActivity().findViewById(R.id.tab_manager);
		// Scrolling down the list makes the floating copy of the tabs visible.
		epg.listView.setSelection(5);
		AppStart.run(500);
		assertEquals(View.VISIBLE, floating.getVisibility());

		day(epg, 2, "茶樓日記 第3集");
		// Picking day 2 in the in-list bar also selects tab 2 in the floating bar.
		assertEquals(2, selected(floating));

		((ViewGroup) floating.findViewById(R.id.tab_content)).getChildAt(1).performClick();
		// The reverse also holds: day 1 tapped on the floating bar loads that day and selects tab
		// 1 in the in-list bar.
		assertTrue(EpisodeTest.runUntil(10000, () -> "茶樓日記 第2集".equals(first(epg))));
		assertEquals(1, selected(EpisodeTest.row(epg, TabRow.class)));
	}

	@Test
	public void aReminderIsSetAQuarterBeforeTheStartAndItsNotificationOpensTheChannel() throws Exception {
		EpgFragment epg = open("j2");
		day(epg, 1, "週末廚房 第2集");
		// The reminder of the second programme on day 1 of this channel.
		alarm(epg, 1).performClick();

		EpisodeTest.dialog(String.format(App.me.getString(R.string.TXT_EPG_Alarm_Set), "小小探險家 第2集"));
		assertEquals(App.me.getString(R.string.TXT_EPG_Alarm_Is_Set), ((TextView) alarm(epg, 1)).getText().toString());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
		// Worked: that programme starts tomorrow at 07:00 local time. The trigger is that instant
		// in ms minus 15 × 60 × 1000 = 900000, which is 06:45.
		long start = LocalDate.now().plusDays(1).atTime(7, 0).atZone(ZoneId.systemDefault()).toEpochSecond() * 1000;
		assertEquals(start - 15 * 60 * 1000, alarm.getTriggerAtMs());

		// Sending the alarm's PendingIntent does what the alarm would do at the trigger time, and
		// draining the looper lets the notification be posted.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) App.me.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(String.format(App.me.getString(R.string.TXT_EPG_Alarm_Message), "小小探險家 第2集"), shadowOf(posted).getContentText());
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		// Tapping the notification reopens LiveActivity on the channel that was set, here j2.
		assertEquals(LiveActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("j2", tap.getStringExtra("targetId"));
	}

	@Test
	public void remindersAreKeptAcrossARestartAndEachIsRemovedWithItsOwnAlarm() throws Exception {
		EpgFragment epg = open("jade");
		day(epg, 1, "茶樓日記 第2集");
		// The clicks toggle: programme 1 on, 2 on, 1 off again, 3 on. That leaves programmes 2 and
		// 3 and exactly two alarms.
		alarm(epg, 1).performClick();
		alarm(epg, 2).performClick();
		alarm(epg, 1).performClick();
		alarm(epg, 3).performClick();
		assertEquals(2, alarms().size());

		restartApp();
		// Both reminders are read back from what the previous App saved.
		assertEquals(2, App.me.alarmEPG.size());
		epg = open("jade");
		day(epg, 1, "茶樓日記 第2集");
		assertEquals(App.me.getString(R.string.TXT_EPG_Alarm_Is_Set), ((TextView) alarm(epg, 2)).getText().toString());
		// Tapping a set reminder again removes it and only its own alarm, so the remaining alarm
		// and entry belong to programme 3.
		alarm(epg, 2).performClick();

		assertEquals(1, alarms().size());
		assertEquals("茶樓日記 第3集", App.me.alarmEPG.get(0).title_zh);
		assertEquals(App.me.getString(R.string.TXT_EPG_Alarm_Remind), ((TextView) alarm(epg, 2)).getText().toString());
	}

	/** A new App read from what the last one saved, as when the app starts again. */
	static void restartApp() throws Exception {
		App restarted = new App();
		// attachBaseContext is protected, so it is called by reflection. Without a base context
		// the new App could not reach the saved data in onCreate.
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(restarted, App.me.getBaseContext());
		restarted.onCreate();
	}
}
