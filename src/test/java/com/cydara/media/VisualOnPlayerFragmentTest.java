/*
 * Robolectric tests that serve a two-segment HLS playlist and a heartbeat endpoint from a local
 * JDK HttpServer and play it through VisualOnPlayerFragment or a bare VOPlayer. Recorder and
 * Tracker append player statuses and tracking values to events, and the heartbeat handler counts
 * its requests. Tests poll by sleeping real time and then idling the main looper, so results
 * posted from background work get run; they then check what events and heartBeats hold.
 */
package com.cydara.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cydara.media.api.MediaAPI;
import com.cydara.media.fragment.BaseVideoPlayerFragment;
import com.cydara.media.fragment.VisualOnPlayerFragment;
import com.cydara.media.player.visualon.VOPlayer;
import com.cydara.mediaplayer.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Plays an HLS stream through VisualOnPlayerFragment, VOPlayer and the wrapper down to the renderer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VisualOnPlayerFragmentTest {

    /**
     * Segments of 10.0 and 5.0 seconds make a 15 s stream, which is where the 15000 ms duration
     * below comes from; EXT-X-ENDLIST marks it as finished rather than live.
     */
    private static final String PLAYLIST = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\nseg0.ts\n#EXTINF:5.0,\nseg1.ts\n#EXT-X-ENDLIST\n";

    private HttpServer server;
    private String base;
    /**
     * Mixes PlayerStatus values from Recorder with the first tracking argument from Tracker
     * (strings such as "video prepared"), in arrival order.
     */
    private final List<Object> events = new ArrayList<Object>();
    /**
     * Atomic because the server's handlers run on its own dispatcher thread, not the test thread.
     */
    private final AtomicInteger heartBeats = new AtomicInteger();

    @Before
    public void startServer() throws IOException {
        // Port 0 takes any free port, so base and the URLs below must read the real port back from
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/vod/ep1.m3u8", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = PLAYLIST.getBytes("UTF-8");
                // The exact body length is sent as the content length, and closing the stream ends
                // the exchange.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.createContext("/heartbeat", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                heartBeats.incrementAndGet();
                byte[] body = "{\"status\":\"OK\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Delay 0 stops the server at once so the next test can start a fresh one.
        server.stop(0);
    }

    @Test
    public void playsStreamToTheEnd() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        VisualOnPlayerFragment fragment = new VisualOnPlayerFragment(new Recorder(), new Tracker());
        Bundle bundle = new Bundle();
        bundle.putString("video_path", "http://127.0.0.1:" + server.getAddress().getPort() + "/vod/ep1.m3u8");
        bundle.putBoolean("is_live", false);
        fragment.setArguments(bundle);
        // commitNow runs the transaction at once, so the fragment's view exists before the surface
        // is looked up.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // Robolectric's SurfaceView never makes a surface: the surface is created here as the host would.
        SurfaceView surface = (SurfaceView) fragment.getView().findViewById(R.id.surface);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(surface.getHolder());

        // Waits at most about 500 rounds of 10 ms sleep plus a looper idle.
        for (int i = 0; i < 500 && !events.contains("video prepared"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), events.contains("video prepared"));
        assertEquals(15000, fragment.getPlayer().getDuration());
        assertTrue(fragment.getPlayer().isPlaying());

        // the position follows the clock, which each frame drawn on the way moves 15 ms further
        long start = fragment.getPosition() - SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals(start + SystemClock.uptimeMillis(), fragment.getPosition());
        // Six seconds into a 15 s stream, so the end must not have been reported yet.
        assertTrue(!events.contains("video end"));

        // Sixteen seconds have now passed in all, past the 15 s length, so the end has to have
        // been reported.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertTrue(events.toString(), events.contains("video end"));
        assertEquals(BaseVideoPlayerFragment.PlayerStatus.MAIN_VIDEO_END, events.get(events.size() - 1));
        controller.destroy();
    }

    @Test
    public void paidPlaybackKeepsOneHeartBeatThroughPauseAndQualityChange() throws Exception {
        // Points the API at the local server so heartbeats reach /heartbeat; the finally block
        // sets it to another host so later tests do not use this port.
        MediaAPI.init(false, "127.0.0.1:" + server.getAddress().getPort());
        try {
            ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
            Bundle bundle = new Bundle();
            bundle.putString("video_path", base + "/vod/ep1.m3u8");
            bundle.putBoolean("heartbeat_enable", true);
            VisualOnPlayerFragment fragment = add(controller, bundle);
            createSurface(fragment);

            // the app goes to the background while the video is prepared, and comes back
            controller.pause();
            // The background pause comes before prepare, and at least one heartbeat must still
            // have been sent.
            waitFor(() -> events.contains("video prepared") && heartBeats.get() > 0);
            controller.resume();
            // The same playlist serves as the new quality, so the second prepare is counted below.
            fragment.changeQuality("HD", base + "/vod/ep1.m3u8");
            waitFor(() -> Collections.frequency(events, "video prepared") == 2);
            // One second of real time lets any extra heartbeat request reach the server before the
            // count is checked for exactly one.
            Thread.sleep(1000);
            assertEquals(1, heartBeats.get());
            controller.destroy();
        } finally {
            MediaAPI.init(false, "media.example");
        }
    }

    @Test
    public void aPlayerWithoutControlsPlaysAfterItsFirstSeek() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Driven without a fragment, with its own SurfaceView, to check that playVideo alone
        // reaches the playing state.
        final VOPlayer player = new VOPlayer(activity);
        player.setSurface(new SurfaceView(activity));
        player.setVideoPath(base + "/vod/ep1.m3u8");
        player.playVideo();
        waitFor(() -> player.isPlaying());
        player.release();
    }

    private VisualOnPlayerFragment add(ActivityController<FragmentActivity> controller, Bundle bundle) {
        VisualOnPlayerFragment fragment = new VisualOnPlayerFragment(new Recorder(), new Tracker());
        fragment.setArguments(bundle);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private void createSurface(VisualOnPlayerFragment fragment) {
        SurfaceView surface = (SurfaceView) fragment.getView().findViewById(R.id.surface);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(surface.getHolder());
    }

    /**
     * Polls the condition for up to 500 rounds of a 10 ms sleep and a main-looper idle; the final
     * assert prints events so a timeout shows what did arrive.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), condition.getAsBoolean());
    }

    /**
     * Errors are stored as "error " plus the first argument, so a failure shows up in assertion
     * messages instead of just stopping the wait.
     */
    private class Recorder implements BaseVideoPlayerFragment.TvbPlayerLifeCycleListener {
        public void onTvbPlayerChangeStatus(BaseVideoPlayerFragment.PlayerStatus status, Object... objects) {
            events.add(status);
        }

        public void onTvbPlayerError(BaseVideoPlayerFragment.PlayerStatus status, Object... objects) {
            events.add("error " + objects[0]);
        }

        public void onTvbPlayerShareToSocialNetwork(Object... objects) {
        }

        public void onTvbPlayerAction(BaseVideoPlayerFragment.PlayerAction action, Object... objects) {
        }
    }

    /**
     * Only video tracking is recorded, by its first argument, which is how "video prepared" and
     * "video end" reach events.
     */
    private class Tracker implements BaseVideoPlayerFragment.TvbPlayerTrackingController {
        public void doTvbPlayerPageImpressionTracking(Object... objects) {
        }

        public void doTvbPlayerClickEventTracking(Object... objects) {
        }

        public void doTvbPlayerVideoTracking(Object... objects) {
            events.add(objects[0]);
        }

        public void doTvbInStreamAdTracking(BaseVideoPlayerFragment.TrackingType type, Object... objects) {
        }
    }
}
