/*
 * Changes settings through the settings tab, which ProfileTest.menu(4) opens, and checks that each
 * change is kept. restart clears UtilLang's language through reflection, resets App's static
 * settings and runs App.onCreate again, so anything read afterwards comes from what was stored.
 * choose opens the choice screen a row starts, builds SelectItemActivity from that same intent and
 * taps a choice. chineseAgain puts the language back after each test, because UtilLang keeps it in
 * a static field shared across tests.
 */
package com.ixletor.tvbmytv;

import static com.ixletor.tvbmytv.ProfileTest.open;
import static com.ixletor.tvbmytv.ProfileTest.row;
import static com.ixletor.tvbmytv.ProfileTest.shows;
import static com.ixletor.tvbmytv.ProfileTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.ixletor.stub.server.ContentServer;
import com.ixletor.tvbmytv.activity.LandingActivity;
import com.ixletor.tvbmytv.activity.SelectItemActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.util.UtilLang;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/** The settings tab, reached from the side menu's setting row, and the choice screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@BeforeClass
	public static void startServer() {
		ContentServer.start();
	}

	@After
	public void chineseAgain() {
		// Runs after every test, so a test that switched to English does not leave later tests
		// reading English texts.
		UtilLang.setCurLang(Locale.TRADITIONAL_CHINESE);
	}

	static Activity settings() throws Exception {
		return ProfileTest.menu(4);
	}

	/** The app as a new process reads it: the stored settings loaded again. */
	static void restart() throws Exception {
		// curLang is private, so reflection is used to set it to null and drop the language held
		// from before.
		java.lang.reflect.Field lang = UtilLang.class.getDeclaredField("curLang");
		lang.setAccessible(true);
		lang.set(null, null);
		// These statics are reset to values that differ from the ones the tests store, so the
		// later assertions pass only if onCreate reloads the stored values.
		App.videoConfig = null;
		App.appStyle = -1;
		App.needNotification = true;
		App.me.onCreate();
	}

	/** Opens the choice screen of a setting row, taps a choice and returns the screen. */
	static ActivityController<SelectItemActivity> choose(Activity settings, String setting, String choice) {
		row(settings, setting).performClick();
		// The row only starts an intent; the choice screen is built from that intent so it gets
		// the same mode and choices.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		ActivityController<SelectItemActivity> select = Robolectric.buildActivity(SelectItemActivity.class, intent).setup();
		row(select.get(), choice).performClick();
		return select;
	}

	@Test
	public void switchesSaveTheVideoAndNotificationSettings() throws Exception {
		Activity settings = settings();
		((CheckBox) row(settings, "Play on Wi-Fi only").findViewById(R.id.check)).setChecked(true);
		((CheckBox) row(settings, "Notifications").findViewById(R.id.check)).setChecked(false);

		// Only the check boxes were toggled, with no explicit save call, so reading the values
		// back after the restart shows that the toggles themselves stored them.
		restart();
		assertTrue(App.videoConfig.isWifiOnly);
		// Auto-play was not touched and is expected to stay on.
		assertTrue(App.videoConfig.isAutoPlay);
		assertFalse(App.needNotification);
		assertTrue(((CheckBox) row(settings(), "Play on Wi-Fi only").findViewById(R.id.check)).isChecked());
	}

	@Test
	public void choicesAreKeptAcrossARestart() throws Exception {
		Activity settings = settings();
		row(settings, "Audio").performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		// The intent carries the setting's name as mode and its choices, in order, as strs.
		assertEquals("audio", intent.getStringExtra("mode"));
		assertArrayEquals(new String[]{"Cantonese", "Mandarin", "English", "Korean", "Japanese", "Others"}, intent.getStringArrayExtra("strs"));

		choose(settings, "Audio", "Mandarin");
		choose(settings, "Subtitles", "English");
		choose(settings, "Video quality", "Low");
		choose(settings, "Home style", "Classic");

		restart();
		String shown = texts(settings());
		assertTrue(shown, shown.contains("Home style | Classic | > | Audio | Mandarin | > | Subtitles | English | > | Video quality | Low |"));
		// Classic is stored as appStyle 1; the next test shows that New is stored as 0.
		assertEquals(1, App.appStyle);
		SelectItemActivity select = choose(settings(), "Audio", "Mandarin").get();
		// The choice screen marks the stored choice through the selected state of its img_select
		// view.
		assertTrue(row(select, "Mandarin").findViewById(R.id.img_select).isSelected());
		assertFalse(row(select, "Cantonese").findViewById(R.id.img_select).isSelected());
	}

	@Test
	public void newStyleAfterClassicIsStoredAsNew() throws Exception {
		Activity settings = settings();
		choose(settings, "Home style", "Classic");
		choose(settings, "Home style", "New");

		restart();
		assertEquals(0, App.appStyle);
		assertTrue(texts(settings()).contains("Home style | New |"));
	}

	@Test
	public void languageIsAppliedAndTheAppRestarts() throws Exception {
		ActivityController<SelectItemActivity> select = choose(settings(), "Language", "English");
		assertTrue(select.get().isFinishing());
		// The finished choice screen is taken through the rest of its lifecycle before App.me's
		// next started activity is read.
		select.pause().stop().destroy();
		Intent restart = shadowOf(App.me).getNextStartedActivity();
		assertEquals(LandingActivity.class.getName(), restart.getComponent().getClassName());

		restart();
		assertEquals(Locale.ENGLISH, UtilLang.getCurLang());
		// serverParams sends the language to the server under lang, here en for English.
		assertEquals("en", App.me.serverParams().get("lang"));
		assertTrue(texts(settings()).contains("Language | English |"));
	}

	@Test
	public void aboutUsShowsTheAppAndDevice() throws Exception {
		// ProfileTest.shows returns the texts of the About screen, which are then searched for the
		// version row.
		String about = shows(open(settings(), "About us"), "App owner | Northwind Media Co.");
		assertTrue(about, about.contains("Version | "));
	}
}
