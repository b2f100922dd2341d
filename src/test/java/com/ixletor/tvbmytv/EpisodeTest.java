package com.ixletor.tvbmytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixletor.stub.server.ContentServer;
import com.ixletor.tvbmytv.activity.ProgrammeDetailEpisodeActivity;
import com.ixletor.tvbmytv.app.App;
import com.cydara.media.fragment.VisualOnPlayerFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** The episode screen opened as the app opens it (targetId of an episode), against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeTest {

	@BeforeClass
	public static void startServer() {
		ContentServer.start();
	}

	@Before
	public void onWifi() {
		network(ConnectivityManager.TYPE_WIFI);
	}

	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) App.me.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Lets answers arrive and the main looper run, for up to ms, until done says so. */
	static boolean runUntil(long ms, java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (long t = 0; t < ms; t += 20) {
			if (done.call()) {
				return true;
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return done.call();
	}

	static ProgrammeDetailEpisodeActivity open(String targetId) {
		Intent intent = new Intent(App.me, ProgrammeDetailEpisodeActivity.class).putExtra("targetId", targetId);
		return Robolectric.buildActivity(ProgrammeDetailEpisodeActivity.class, intent).setup().get();
	}

	/** Robolectric never makes a surface: it is created here, as the device would. */
	static VisualOnPlayerFragment surface(final ProgrammeDetailEpisodeActivity act) throws Exception {
		assertTrue(runUntil(10000, () -> act.programmeDetailEpisodePlayerFragment.getPlayer() != null
				&& act.programmeDetailEpisodePlayerFragment.getPlayer().getView() != null));
		VisualOnPlayerFragment player = (VisualOnPlayerFragment) act.programmeDetailEpisodePlayerFragment.getPlayer();
		SurfaceView surface = (SurfaceView) player.getView().findViewById(com.cydara.mediaplayer.R.id.surface);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		return player;
	}

	@Test
	public void episodePlaysThroughThePlayer() throws Exception {
		final ProgrammeDetailEpisodeActivity act = open("100102");
		final VisualOnPlayerFragment player = surface(act);
		assertTrue(runUntil(10000, () -> player.getPlayer().isPlaying()));
		int start = player.getPosition();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(start + 5000, player.getPosition());
		System.out.println("rows " + act.programmeDetailEpisodeTabPhoneListFragment.rows);
		assertNotNull(act.curVideo);
	}
}
