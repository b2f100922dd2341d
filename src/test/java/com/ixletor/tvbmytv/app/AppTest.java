/*
 * Exercises App's own lists and stored settings on App.me, and its start-up checks through reply.
 * reply passes a main-looper Handler to the call, then sleeps and idles the looper until a message
 * arrives, and returns the message's what and obj in a two-slot array, what first. The restart
 * test builds a second App on the same base context and clears App's statics before its onCreate,
 * so whatever it asserts can only come from stored data.
 */
package com.ixletor.tvbmytv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixletor.stub.server.ContentServer;
import com.ixletor.tvbmytv.model.FlattenedEditorialGroupItem;
import com.ixletor.tvbmytv.model.ForceUpdate;
import com.ixletor.tvbmytv.model.ProgrammeItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Method;

/** App's own rules: the history, favourites, stored settings, and the start-up checks' replies. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppTest {

	@BeforeClass
	public static void startServer() {
		ContentServer.start();
	}

	static ProgrammeItem programme(String id) {
		ProgrammeItem p = new ProgrammeItem();
		// programme_id is a Double, so "5" is stored as 5.0; getProgrammeId is still expected to
		// give "5" back in the assertions below.
		p.programme_id = Double.valueOf(id);
		p.title = "P" + id;
		return p;
	}

	/** Runs the main looper until the handler got its reply. */
	static Object[] reply(final java.util.function.Consumer<Handler> call) throws Exception {
		final Object[] got = new Object[2];
		call.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = msg.what;
				got[1] = msg.obj;
			}
		});
		// Waits at most 400 rounds of 25 ms, about ten seconds; the sleep lets other threads post
		// the reply before each idle.
		for (int i = 0; i < 400 && got[0] == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("no reply", got[0]);
		return got;
	}

	@Test
	public void historyPutsTheLatestProgrammeFirstOnceAndKeepsTen() {
		// Adds 1 to 12, then 5 again. The list is capped at ten, so 1 and 2 are dropped, and the
		// repeated 5 moves to the front rather than appearing twice, giving 5, 12, 11, 10, 9, 8,
		// 7, 6, 4, 3.
		for (int i = 1; i <= 12; i++) {
			App.me.addProgrammeHistory(programme("" + i));
		}
		App.me.addProgrammeHistory(programme("5"));

		assertEquals(10, App.programme_history.size());
		assertEquals("5", App.programme_history.get(0).getProgrammeId());
		assertEquals("12", App.programme_history.get(1).getProgrammeId());
		assertEquals("3", App.programme_history.get(9).getProgrammeId());
		assertTrue(App.me.checkIsProgrammeInHistory("12"));
		assertFalse(App.me.checkIsProgrammeInHistory("2"));
	}

	@Test
	public void aFavouriteIsToggledAndFoundByItsNumericId() {
		FlattenedEditorialGroupItem item = new FlattenedEditorialGroupItem();
		item.programme_id = "1001";

		App.me.updateFav(item);
		// Ids are compared as numbers, so "1001.0" finds the item stored as "1001".
		assertTrue(App.me.isFav("1001.0"));
		assertEquals(1, App.favs.size());

		// A second updateFav on the same item removes it again.
		App.me.updateFav(item);
		assertFalse(App.me.isFav("1001"));
	}

	@Test
	public void settingsAndHistoryAreReadBackByARestartedApp() throws Exception {
		App.videoConfig.isWifiOnly = true;
		App.videoConfig.audio = "english";
		App.me.saveVideoConfig();
		App.me.addProgrammeHistory(programme("1002"));
		App.me.setFirstLoaded(1);

		App restarted = new App();
		// attachBaseContext is protected on ContextWrapper, so reflection is used to give the new
		// App the running app's base context, and with it the same stored data.
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(restarted, App.me.getBaseContext());
		// The statics are cleared so that the values asserted below can only come from what
		// onCreate reads back.
		App.videoConfig = null;
		App.programme_history = null;
		App.appStyle = -1;
		restarted.onCreate();

		assertTrue(App.videoConfig.isWifiOnly);
		assertEquals("english", App.videoConfig.audio);
		assertEquals("1002", App.programme_history.get(0).getProgrammeId());
		assertEquals(1, App.appStyle);
	}

	@Test
	public void geoCheckAllowsTheServersCountry() throws Exception {
		Object[] got = reply(h -> App.me.checkGeoBlock(h));
		// A what of 0 is the allowed reply, and obj is the country the server answered with.
		assertEquals(0, got[0]);
		assertEquals("HK", got[1]);
	}

	@Test
	public void forceUpdateIsAskedOnlyOfAnOldVersion() throws Exception {
		// With the installed versionName set to 0.9.0, the app counts as old, so what is 1 and the
		// ForceUpdate carries a message; 4.1.4 then gets 0.
		shadowOf(App.me.getPackageManager()).getInternalMutablePackageInfo(App.me.getPackageName()).versionName = "0.9.0";
		Object[] got = reply(h -> App.me.checkForceUpdate(h));
		assertEquals(1, got[0]);
		assertFalse(((ForceUpdate) got[1]).message.isEmpty());

		shadowOf(App.me.getPackageManager()).getInternalMutablePackageInfo(App.me.getPackageName()).versionName = "4.1.4";
		assertEquals(0, reply(h -> App.me.checkForceUpdate(h))[0]);
	}

	@Test
	public void adConfigSetsTheAdSite() throws Exception {
		assertEquals(0, reply(h -> App.me.getAdApi(h))[0]);
		// A successful ad-config reply has set AdId.BANNER_ADID to a path ending in mytv_app.
		assertTrue(AdId.BANNER_ADID.endsWith("/mytv_app"));
	}
}
