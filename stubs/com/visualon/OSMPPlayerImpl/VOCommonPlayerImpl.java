// Stand-in for the VisualOn OSMP+ SDK's VOCommonPlayerImpl (a closed native video renderer): a plain renderer that
// fetches the stream URL it is given over HTTP, takes the duration from the HLS playlist (the sum of its #EXTINF
// lengths; a playlist with no #EXT-X-ENDLIST is live and has none), advances the position on the clock while
// started, and sends the SDK events (open finished, seek complete, play complete) on the main thread. It draws
// nothing.
package com.visualon.OSMPPlayerImpl;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPVerificationInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays no picture or sound and decodes nothing: setView only stores the view, while the license,
 * subtitle, render-type and DRM setters, the open parameters and init's parameter are all ignored
 * and answered with OK. The VisualOn SDK renders the opened stream into the view it is given. Here
 * only the timing is kept: the position advances on the uptime clock while started, and the
 * duration comes from the playlist.
 */
public class VOCommonPlayerImpl implements VOCommonPlayer {
	private static final VO_OSMP_RETURN_CODE OK = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	private static final VO_OSMP_RETURN_CODE FAIL = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATE;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private VOCommonPlayerListener listener;
	private SurfaceView view;
	// Each open() or close() starts a new session; events of an older one are dropped.
	private int session;
	private boolean opened, playing, destroyed;
	private long duration, basePosition, startedAt;

	private final Runnable complete = new Runnable() {
		@Override
		public void run() {
			synchronized (VOCommonPlayerImpl.this) {
				basePosition = duration;
				playing = false;
			}
			if (listener != null)
				listener.onVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE, 0, 0, null);
		}
	};

	public VO_OSMP_RETURN_CODE init(VOOSMPType.VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param) {
		return OK;
	}

	public VO_OSMP_RETURN_CODE setDeviceCapabilityByFile(String path) {
		return new File(path).exists() ? OK : FAIL;
	}

	public VO_OSMP_RETURN_CODE setLicenseContent(byte[] data) {
		return OK;
	}

	public VO_OSMP_RETURN_CODE enableAudioEffect(boolean enable) {
		return OK;
	}

	public VO_OSMP_RETURN_CODE enableSubtitle(boolean enable) {
		return OK;
	}

	public VO_OSMP_RETURN_CODE setSubtitleFontColor(int color) {
		return OK;
	}

	public VO_OSMP_RETURN_CODE setSubtitleFontBackgroundColor(int color) {
		return OK;
	}

	public VO_OSMP_RETURN_CODE setSubtitleFontBackgroundOpacity(int opacity) {
		return OK;
	}

	public VO_OSMP_RETURN_CODE setSubtitleFontSizeScale(int scale) {
		return OK;
	}

	public VO_OSMP_RETURN_CODE setSubtitleFontEdgeType(int type) {
		return OK;
	}

	public VO_OSMP_RETURN_CODE setSubtitleFontEdgeOpacity(int opacity) {
		return OK;
	}

	public VO_OSMP_RETURN_CODE setSubtitleFontEdgeColor(int color) {
		return OK;
	}

	public VO_OSMP_RETURN_CODE setSubtitleBoundingBox(int left, int top, int right, int bottom) {
		return OK;
	}

	public VO_OSMP_RETURN_CODE setSubtitleTrim(String trim) {
		return OK;
	}

	public VO_OSMP_RETURN_CODE setSubtitleGravity(VOOSMPType.VO_OSMP_HORIZONTAL horizontal, VOOSMPType.VO_OSMP_VERTICAL vertical) {
		return OK;
	}

	public VO_OSMP_RETURN_CODE setSubtitlePath(String path) {
		return OK;
	}

	public VO_OSMP_RETURN_CODE setRenderType(VOOSMPType.VO_OSMP_RENDER_TYPE type) {
		return OK;
	}

	public VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener) {
		this.listener = listener;
		return OK;
	}

	public VO_OSMP_RETURN_CODE setView(SurfaceView view) {
		this.view = view;
		return OK;
	}

	public VO_OSMP_RETURN_CODE setViewSize(int width, int height) {
		return OK;
	}

	public VO_OSMP_RETURN_CODE setSurfaceChangeFinished() {
		return OK;
	}

	public VO_OSMP_RETURN_CODE setDRMLibrary(String libName, String apiName) {
		return OK;
	}

	public VO_OSMP_RETURN_CODE setDRMUniqueIdentifier(String id) {
		return OK;
	}

	public VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info) {
		return OK;
	}

	/** Reads the playlist on its own thread; OPEN_FINISHED carries 0, or 1 when it cannot be read. */
	public VO_OSMP_RETURN_CODE open(final String url, VOOSMPType.VO_OSMP_SRC_FLAG flag, VOOSMPType.VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param) {
		if (destroyed || url == null)
			return FAIL;
		close();
		final int openSession = session;
		new Thread(new Runnable() {
			@Override
			public void run() {
				long length = 0;
				int result = 0;
				try {
					length = readDuration(url);
				} catch (Exception e) {
					result = 1;
				}
				final long d = length;
				final int r = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (openSession != session || destroyed)
							return;
						synchronized (VOCommonPlayerImpl.this) {
							duration = d;
							basePosition = 0;
							opened = r == 0;
						}
						if (listener != null)
							listener.onVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED, r, 0, null);
					}
				});
			}
		}).start();
		return OK;
	}

	public synchronized long getPosition() {
		if (!playing)
			return basePosition;
		long position = basePosition + SystemClock.uptimeMillis() - startedAt;
		return duration > 0 ? Math.min(position, duration) : position;
	}

	public synchronized long getDuration() {
		return duration;
	}

	public synchronized VO_OSMP_RETURN_CODE start() {
		if (!opened)
			return FAIL;
		if (!playing) {
			startedAt = SystemClock.uptimeMillis();
			playing = true;
		}
		scheduleCompletion();
		return OK;
	}

	public synchronized VO_OSMP_RETURN_CODE pause() {
		basePosition = getPosition();
		playing = false;
		handler.removeCallbacks(complete);
		return OK;
	}

	public synchronized VO_OSMP_RETURN_CODE stop() {
		pause();
		basePosition = 0;
		return OK;
	}

	public synchronized VO_OSMP_RETURN_CODE setPosition(int msec) {
		if (!opened)
			return FAIL;
		basePosition = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
		startedAt = SystemClock.uptimeMillis();
		scheduleCompletion();
		final int seekSession = session;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (seekSession == session && !destroyed && listener != null)
					listener.onVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEEK_COMPLETE, 0, 0, null);
			}
		});
		return OK;
	}

	public synchronized VO_OSMP_RETURN_CODE close() {
		stop();
		opened = false;
		duration = 0;
		session++;
		return OK;
	}

	public synchronized VO_OSMP_RETURN_CODE destroy() {
		close();
		destroyed = true;
		listener = null;
		return OK;
	}

	public VO_OSMP_RETURN_CODE suspend(boolean keepAudio) {
		return pause();
	}

	public VO_OSMP_RETURN_CODE resume(SurfaceView view) {
		return setView(view);
	}

	private void scheduleCompletion() {
		handler.removeCallbacks(complete);
		if (playing && duration > 0)
			handler.postDelayed(complete, duration - getPosition());
	}

	/** The sum of the #EXTINF lengths in ms; a master playlist is read through its first variant. */
	private static long readDuration(String url) throws IOException {
		String[] lines = fetch(url).split("\r?\n");
		// Any source whose first line is not #EXTM3U fails here, so OPEN_FINISHED carries 1 even
		// when open() is asked to auto-detect the format.
		if (!lines[0].trim().startsWith("#EXTM3U"))
			throw new IOException("not an HLS playlist: " + url);
		double seconds = 0;
		boolean ended = false;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.startsWith("#EXT-X-STREAM-INF")) {
				for (int j = i + 1; j < lines.length; j++) {
					if (lines[j].trim().length() > 0 && !lines[j].startsWith("#"))
						return readDuration(new URL(new URL(url), lines[j].trim()).toString());
				}
			} else if (line.startsWith("#EXTINF:")) {
				int comma = line.indexOf(',');
				seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma));
			} else if (line.startsWith("#EXT-X-ENDLIST")) {
				ended = true;
			}
		}
		return ended ? Math.round(seconds * 1000) : 0;
	}

	private static String fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
