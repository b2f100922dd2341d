package com.ixletor.tvbmytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydara.media.fragment.VisualOnPlayerFragment;
import com.ixletor.stub.server.ContentServer;
import com.ixletor.tvbmytv.activity.LiveActivity;
import com.ixletor.tvbmytv.app.App;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	ActivityController<LiveActivity> controller;

	@BeforeClass
	public static void startServer() {
		ContentServer.start();
	}

	@Before
	public void onWifi() {
		EpisodeTest.network(android.net.ConnectivityManager.TYPE_WIFI);
	}

	LiveActivity open(Intent intent) {
		controller = Robolectric.buildActivity(LiveActivity.class, intent).setup();
		return controller.get();
	}

	static VisualOnPlayerFragment play(final LiveActivity act) throws Exception {
		assertTrue(EpisodeTest.runUntil(10000, () -> act.livePlayerFragment.getPlayer() != null
				&& act.livePlayerFragment.getPlayer().getView() != null));
		final VisualOnPlayerFragment player = (VisualOnPlayerFragment) act.livePlayerFragment.getPlayer();
		android.view.SurfaceView surface = (android.view.SurfaceView) player.getView().findViewById(com.cydara.mediaplayer.R.id.surface);
		for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		assertTrue(EpisodeTest.runUntil(10000, () -> player.getPlayer() != null && player.getPlayer().isPlaying()));
		return player;
	}

	static String texts(android.app.Activity act) {
		StringBuilder out = new StringBuilder();
		AppStart.texts(act.getWindow().getDecorView(), out);
		return out.toString();
	}

	@Test
	public void exploreEntries() throws Exception {
		com.ixletor.tvbmytv.activity.HomeActivity home = Robolectric.buildActivity(com.ixletor.tvbmytv.activity.HomeActivity.class,
				new Intent(App.me, com.ixletor.tvbmytv.activity.HomeActivity.class).putExtra("mode", 0)).setup().get();
		AppStart.run(3000);
		home.findViewById(R.id.text_shorcut_live).performClick();
		AppStart.run(1000);
		System.out.println("SHORTCUT " + AppStart.next(home));
		System.out.println("HOME " + texts(home));
		com.microsoft.windowsazure.notifications.NotificationsManager.deliver(App.me, PushTest.push("title", "Live", "pageId", "2", "channel", "j2"));
		App.appStyle = 0;
		Intent tap = PushTest.tapIntent();
		System.out.println("PUSH " + tap + " " + tap.getExtras());
		android.app.Activity a = AppStart.follow(tap, 15000);
		System.out.println("PUSHED TO " + a + " " + a.getIntent().getExtras() + " cur " + App.me.curChannel.channel);
		android.app.Activity b = AppStart.follow(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("mytv://?type=live&programme=inews"))
				.setClassName(App.me, "com.ixletor.tvbmytv.activity.LandingActivity"), 15000);
		System.out.println("SHARED TO " + b + " " + b.getIntent().getExtras());
	}

	@Test
	public void explorePhone() throws Exception {
		final java.io.PrintStream err = System.err;
		final int[] n = {0};
		System.setErr(new java.io.PrintStream(err) {
			@Override public void println(String x) { if (x != null && x.startsWith("Invalid ID") && n[0]++ < 3) new Throwable("TRAP").printStackTrace(err); super.println(x); }
		});
		System.setOut(new java.io.PrintStream(System.out) {
			@Override public void println(String x) { if (x != null && x.startsWith("Invalid ID") && n[0]++ < 3) new Throwable("TRAP").printStackTrace(err); super.println(x); }
		});
		final LiveActivity act = open(new Intent(App.me, LiveActivity.class));
		VisualOnPlayerFragment p = play(act);
		AppStart.run(2000);
	}
}
