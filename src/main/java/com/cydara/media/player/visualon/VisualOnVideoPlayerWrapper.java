/*
 * Wraps a VisualOn OSMP player behind a listener-based API, and chooses decoders from a
 * downloadable device list. The constructor copies the license and capability assets into the app
 * data directory, initializes the player, loads the capability file and license, and starts a
 * background download of the device list, waiting for it up to three seconds. Callers then set the
 * data source, an optional subtitle and the DRM or software flags, and call prepareAsync.
 * prepareAsync matches this device's build.prop values against the parsed list, picks software or
 * hardware video decoding, opens the source asynchronously and registers the wrapper as the
 * player's event listener. onVOEvent turns player events into calls on the optional listeners,
 * adding numeric error codes, and release destroys the player and leaves the wrapper unusable.
 */
package com.cydara.media.player.visualon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ConditionVariable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.SurfaceView;

import com.cydara.media.util.Util;
import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPChunkInfo;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_DECODER_TYPE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_HORIZONTAL;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RENDER_TYPE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_VERTICAL;
import com.visualon.OSMPPlayer.VOOSMPVerificationInfo;
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the player's event listener, so one object both drives the player and receives its
 * callbacks; every listener field is optional and each call site checks it for null.
 */
public class VisualOnVideoPlayerWrapper implements VOCommonPlayerListener {

	/**
	 * Null after release(); most public methods check it and then do nothing, or return -1 for
	 * position and duration.
	 */
	private VOCommonPlayer			player;
	private OnCompletionListener	onCompletionListener;
	private OnErrorListener			onErrorListener;
	private OnPreparedListener		onPreparedListener;
	private OnSeekCompleteListener	onSeekCompleteListener;
	private OnVideoSizeChangedListener onVideoSizeChangedListener;
	private OnVideoBufferingListener onVideoBufferingListener;
	private Context					context;
	/**
	 * Must be non-null and non-empty when prepareAsync runs, otherwise onError gets code 11100 and
	 * nothing is opened.
	 */
	private String					datasource;
	/**
	 * Null disables subtitles in both prepareAsync and switchSubtitle.
	 */
	private String					subtitle;
	private boolean					withDRM = false;
	/**
	 * When true, prepareAsync forces software video and audio decoding whatever the device list
	 * says.
	 */
	private boolean					isSoftware = false;
	/**
	 * The download thread opens this when it finishes, whether or not the download succeeded; the
	 * constructor waits on it.
	 */
	private ConditionVariable		devicecv;
	/**
	 * Set from VIDEO_SIZE_CHANGED events; prepareAsync resets both to -1, which makes
	 * onConfigurationChanged fall back to the full display height.
	 */
	private int videoWidth;
	private int videoHeight;
	
	/**
	 * Does all one-time setup on the calling thread and can block for up to three seconds at the
	 * end; init and capability failures are only logged, so the object is still built around a
	 * player that may not work.
	 */
	public VisualOnVideoPlayerWrapper(Context ctx) {
		context = ctx;
		// The capability file must be copied before setDeviceCapabilityByFile reads it back from
		// the same data-directory path below.
		CommonFunc.copyfile(context, "voVidDec.dat", "voVidDec.dat");//licensefile:video
		CommonFunc.copyfile(context, "cap.xml", "cap.xml");//deviceconfigfile

		// The data directory plus /lib/, passed to the player as its library path.
		String apkpath = CommonFunc.getApkPath(context);
		
		VOOSMPInitParam initParam = new VOOSMPInitParam();
		initParam.setContext(context);
		initParam.setLibraryPath(apkpath);
		player = null;
		player = new VOCommonPlayerImpl();
		VOOSMPType.VO_OSMP_RETURN_CODE ret = player.init(VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER, initParam);
		if (ret == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
			Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.init() - ok");
		}
		else {
			Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.init() - failed, "+ ret);
		}

		ret = player.setDeviceCapabilityByFile(CommonFunc.getUserPath(context) + File.separator +"cap.xml");
		if (ret == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
			Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.setDeviceCapabilityByFile() - ok");
		}
		else {
			Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.setDeviceCapabilityByFile() - failed, " + ret);
		}
		// The license asset is read into a 32768-byte buffer, and that whole buffer is passed to
		// setLicenseContent.
		byte[] b = new byte[32768];
		try {
			InputStream is = context.getAssets().open("voVidDec.dat");
			is.read(b);
			is.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		player.setLicenseContent(b);

		//check if the device is whitelisted; waits for the download thread at most 3 s, so a slow network cannot freeze the calling (UI) thread
		devicecv = new ConditionVariable();
		// The thread writes the list to the app's private files as device.xml, which prepareAsync
		// parses later; if the wait times out, prepareAsync may read a copy from an earlier run,
		// or find none and use an empty map.
		new DownloadDeviceXMLThread("http://media.example/visualon/device.xml", "device.xml").start();
		devicecv.block(3000);
	}

	/**
	 * Only read in prepareAsync, so it has to be set before that call to have any effect.
	 */
	public void toggleDRM(boolean opt) {
		withDRM = opt;
	}
	
	/**
	 * Configures the player and requests the open without waiting; the result of the open arrives
	 * later through onVOEvent as OPEN_FINISHED. Problems found here reach onErrorListener with
	 * code 10003 when open returns an error and 11100 when there is no data source.
	 */
	public void prepareAsync() throws Exception {
		if (player != null) {
			Log.d(VisualOnVideoPlayerWrapper.class.getName(), "device.block() - start");
			Log.d(VisualOnVideoPlayerWrapper.class.getName(), "device.block() - end");

			// The same place the download thread writes to, because openFileOutput creates its
			// files in getFilesDir().
			String whitelistpath = context.getFilesDir() + File.separator + "device.xml";
			Map<String, DeviceConfig> cfgs = readDeviceConfigs(whitelistpath);
			// Null when build.prop is missing or unreadable or has no matching entry; in that case
			// the Android version check below alone decides the decoder.
			DeviceConfig mycfg = getMyDeviceConfig(cfgs);

			// DRM settings are applied before open so they are already in place when the source is
			// opened.
			if (withDRM) {
				setDRM();
			}

			VO_OSMP_RETURN_CODE ret = player.enableAudioEffect(false);
			if (ret == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.enableAudioEffect() - ok");
			}
			else {
				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.enableAudioEffect() - failed, " + ret);
			}

			// The same styling as switchSubtitle: the colors are ARGB, giving white text on a
			// fully transparent background with an opaque black edge.
			if (subtitle != null) {
				player.enableSubtitle(true);
				player.setSubtitleFontColor(0xFFFFFFFF);
				player.setSubtitleFontBackgroundColor(0x00000000);
				player.setSubtitleFontBackgroundOpacity(0x00000000);
				player.setSubtitleFontSizeScale(125);
				player.setSubtitleFontEdgeType(3);
				player.setSubtitleFontEdgeOpacity(100);
				player.setSubtitleFontEdgeColor(0xFF000000);
				player.setSubtitleBoundingBox(9, 10, 91, 90);
				player.setSubtitleTrim(" ");
				player.setSubtitleGravity(VO_OSMP_HORIZONTAL.VO_OSMP_CENTER, VO_OSMP_VERTICAL.VO_OSMP_BOTTOM);
				player.setSubtitlePath(subtitle);
			}
			else {
				player.enableSubtitle(false);
			}
			

			// Decoder flags go into the open parameters as one value, the video and audio flags
			// combined with bitwise OR.
			VOOSMPOpenParam voOpenParam = new VOOSMPOpenParam();
			player.setRenderType(VO_OSMP_RENDER_TYPE.VO_OSMP_RENDER_TYPE_NATIVE_WINDOW);
			try {
				// Choice: software flag set gives SW; a device entry whose CodecSolution equals
				// None in any case gives SW; otherwise video is hardware only on release 4.x or
				// 5.x. Example: release 5.1 with no matching entry gives HW, release 6.0 gives SW.
				// Audio is software in every branch.
				if (!isSoftware && (mycfg == null || mycfg.codec == null || mycfg.codec.compareToIgnoreCase("None") != 0)) {
					// hardware decoding only on Android 4.x and 5.x
					if (isSoftware || Build.VERSION.RELEASE == null || !(Build.VERSION.RELEASE.startsWith("4.") || Build.VERSION.RELEASE.startsWith("5."))) {
						Log.i("VisualOnVideoPlayerWrapper", "SW");
						voOpenParam.setDecoderType(VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue() | VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue());	
					}
					else {
						Log.i("VisualOnVideoPlayerWrapper", "HW");
						voOpenParam.setDecoderType(VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue() | VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue());	
					}
				}
				else {
					Log.i("VisualOnVideoPlayerWrapper", "SW");
					voOpenParam.setDecoderType(VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue() | VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue());	
				}
			}
			catch (Exception e2) {
				e2.printStackTrace();
			}

			// With the async flag, the outcome of the open is reported later as OPEN_FINISHED in
			// onVOEvent.
			if (datasource != null && !datasource.equals("")) {
				ret = player.open(datasource, VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC, VOOSMPType.VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT, voOpenParam);
				if (ret == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
					Log.e(VisualOnVideoPlayerWrapper.class.getName(), "player.open() - ok");
				}
				else {
					Log.e(VisualOnVideoPlayerWrapper.class.getName(), "player.open() - failed, " + ret);
					if(onErrorListener!=null) 
						onErrorListener.onError(this, 0, 0, 10003);
				}
			} else {
				if (onErrorListener != null) {
					onErrorListener.onError(this, 0, 0, 11100);
				}
			}
			
			// Player events from here on are delivered to onVOEvent.
			player.setOnEventListener(this);
			// Reset so that onConfigurationChanged uses the full display height until the player
			// reports a video size.
			videoWidth = -1;
			videoHeight = -1;
		}
	}
	
	@SuppressLint("NewApi")
	public void setView(SurfaceView surfaceview) {
		if (player != null) {
			player.setView(surfaceview);
			onConfigurationChanged();
		}
	}

	/**
	 * Sizes the view to the full display width and a height that keeps the video's aspect ratio.
	 * Example: a 1920-wide display and a 1280x720 video give percent 0.5625 and a height of 1080;
	 * with no known size the full display height is used.
	 */
	public void onConfigurationChanged() {
		DisplayMetrics dm = new DisplayMetrics();
		// API 17 and later give the real display size, API 14 to 16 look up getRawWidth and
		// getRawHeight by reflection, and older versions use the resource metrics; if reflection
		// fails, the metrics keep their default values.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			android.view.Display display = ((android.view.WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			display.getRealMetrics(dm);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				android.view.Display display = ((android.view.WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				dm.widthPixels = (Integer)android.view.Display.class.getMethod("getRawWidth").invoke(display);
				dm.heightPixels = (Integer)android.view.Display.class.getMethod("getRawHeight").invoke(display);
			}
			catch (Exception e) {
				Log.i("Logger", e.toString());
			}
		} else {
			dm = context.getResources().getDisplayMetrics();
		}

		Log.i("Logger", "1111 width: " + videoWidth + ". height: "+ videoHeight);
		int w = dm.widthPixels;
		int h;
		float percent = 0;
		
		if (videoWidth > 0 && videoHeight > 0) {
			percent = ((float) videoHeight) / ((float)videoWidth);
			// The height follows the video's aspect ratio from the display width, so for a
			// portrait video it can be larger than the display height.
			h = (int)(dm.widthPixels * percent);
		}
		else {
			h = dm.heightPixels;
		}
		
		System.err.println("percent"+percent+"viewHeight"+ h);
		VO_OSMP_RETURN_CODE ret = player.setViewSize(w, h);
		if (ret == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
			Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.setViewSize() - ok");
		}
		else {
			Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.setViewSize() - failed, " + ret);
		}
	}
	
	public String getDataSource() {
		return datasource;
	}
	
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Also clears any subtitle, since it passes null.
	 */
	public void setDataSource(String path) {
		setDataSource(path, null);
	}

	/**
	 * Only stores the values; nothing reaches the player until prepareAsync.
	 */
	public void setDataSource(String path, String subtitle) {
		datasource = path;
		this.subtitle = subtitle;
	}

	/**
	 * Read only in prepareAsync.
	 */
	public void setSoftWare(boolean isSoftware) {
		this.isSoftware = isSoftware;
	}

	/**
	 * Applies the same subtitle styling as prepareAsync to a live player and stores the new path;
	 * exceptions from the player are swallowed, and when there is no player the stored path stays
	 * unchanged.
	 */
	public void switchSubtitle(String subtitle) {
		Log.e(VisualOnVideoPlayerWrapper.class.getName(), "switch language: " + subtitle);

		try {
			if (player != null) {
				this.subtitle = subtitle;

				if (subtitle != null) {
					player.enableSubtitle(true);
					player.setSubtitleFontColor(0xFFFFFFFF);
					player.setSubtitleFontBackgroundColor(0x00000000);
					player.setSubtitleFontBackgroundOpacity(0x00000000);
					player.setSubtitleFontSizeScale(125);
					player.setSubtitleFontEdgeType(3);
					player.setSubtitleFontEdgeOpacity(100);
					player.setSubtitleFontEdgeColor(0xFF000000);
					player.setSubtitleBoundingBox(9, 10, 91, 90);
					player.setSubtitleTrim(" ");
					player.setSubtitleGravity(VO_OSMP_HORIZONTAL.VO_OSMP_CENTER, VO_OSMP_VERTICAL.VO_OSMP_BOTTOM);
					player.setSubtitlePath(subtitle);
				}
				else {
					player.enableSubtitle(false);
				}
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Returns -1 when there is no player; otherwise the player's position is returned as it is.
	 */
	public long getCurrentPosition() {
		if (player == null) {
			return -1;
		}
		return player.getPosition();
	}


	public long getDuration() {
		if (player == null) {
			return -1;
		}
		return player.getDuration();
	}

	/**
	 * Returns 0 before the first prepareAsync, and -1 after it until the player reports
	 * VIDEO_SIZE_CHANGED.
	 */
	public int getVideoWidth(){
		return videoWidth;
	}

	public int getVideoHeight(){
		return videoHeight;
	}
	
	/**
	 * A failure is only logged; no listener is told.
	 */
	public void start() {
		if (player != null) {
			VO_OSMP_RETURN_CODE ret = player.start();
			if (ret == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.start() - ok");
			}
			else {
				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.start() - failed, " + ret);
			}
		}
	}
	
	public void stop() {
		if (player != null) {
			VO_OSMP_RETURN_CODE ret = player.stop();
			if (ret == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.stop() - ok");
			}
			else {
				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.stop() - failed, " + ret);
			}
		}
	}

	/**
	 * Posts the seek to the UI thread, so context must be an Activity or the cast throws
	 * ClassCastException; completion is reported later through SEEK_COMPLETE.
	 */
	public void seekTo(final int msec)
	{
		if(player!=null)
		{
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					player.setPosition(msec);
				}
			});
		}
	}
	
	public void pause() {
		if (player != null) {
			VO_OSMP_RETURN_CODE ret = player.pause();
			if (ret == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.pause() - ok");
			}
			else {
				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.pause() - failed, " + ret);
			}
		}
	}
	

	/**
	 * Stops and then closes the source, keeping the player instance for another prepareAsync;
	 * stop() does its own null check.
	 */
	public void reset() {
		stop();
		if (player != null) {
			VO_OSMP_RETURN_CODE ret = player.close();
			if (ret == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.close() - ok");
			}
			else {
				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.close() - failed, " + ret);
			}
		}
	}

	/**
	 * Leaves player null, so every guarded method becomes a no-op; the wrapper cannot be reused
	 * because only the constructor creates a player.
	 */
	public void release() {
		reset();
		if (player != null) {
			VO_OSMP_RETURN_CODE ret = player.destroy();
			if(ret == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE){
				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.destroy() - ok");
			}
			else{
				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.destroy() - failed, " + ret);
			}
		}
		player = null;
	}

	@Override
	public VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID eventcode, int value1, int value2, Object data) {
		Log.d(VisualOnVideoPlayerWrapper.class.getName(), "event code: " + eventcode);
		switch (eventcode) {
			// A value1 of 0 means the open succeeded and the prepared listener is called; any
			// other value is reported as an error with code 10011.
			case VO_OSMP_SRC_CB_OPEN_FINISHED:
				if (value1 == 0) {
					if(onPreparedListener!=null)
						onPreparedListener.onPrepared(this);
				}
				else {
					if(onErrorListener != null) {
						onErrorListener.onError(this, value1, value2, 10011);
					}
				}
				break;

			// The listener is called before the fields change, so getVideoWidth inside it still
			// returns the old size; onConfigurationChanged then resizes the view to the new ratio.
			case VO_OSMP_CB_VIDEO_SIZE_CHANGED:
				if(onVideoSizeChangedListener!=null)
					onVideoSizeChangedListener.onVideoSizeChanged(this, value1, value2);
				videoWidth = value1;
				videoHeight = value2;
				Log.i("Logger", "width: " + videoWidth + ". height: " + videoHeight);
				onConfigurationChanged();
				break;
				
			case VO_OSMP_CB_PLAY_COMPLETE:
				if(onCompletionListener!=null)
					onCompletionListener.onCompletion(this);
				break;

			case VO_OSMP_CB_SEEK_COMPLETE:
				if(onSeekCompleteListener!=null)
					onSeekCompleteListener.onSeekComplete(this);
				break;

			// For ADAPTIVE_STREAMING_ERROR, a value1 from 1 to 6 picks a specific code and any
			// other value keeps 10003. DRM, connection and download failures get fixed codes, and
			// the remaining events pass the event's own numeric value. Example: value1 of 5 gives
			// 10021.
			case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR:
			case VO_OSMP_SRC_CB_RTSP_ERROR:
			case VO_OSMP_CB_ERROR:
			case VO_OSMP_SRC_CB_CONNECTION_FAIL:
			case VO_OSMP_SRC_CB_DOWNLOAD_FAIL:
			case VO_OSMP_SRC_CB_DRM_FAIL:
			case VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR:
			case VO_OSMP_SRC_CB_CONNECTION_REJECTED:
			case VO_OSMP_SRC_CB_DRM_NOT_SECURE:
			case VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL:
				if(onErrorListener!=null) {
					if (eventcode == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR) {
						int error = 10003;
						switch (value1) {
							case 1:
								error = 100031;
								break;

							case 2:
								error = 100032;
								break;

							case 3:
								error = 100033;
								break;

							case 4:
								error = 10011;
								break;

							case 5:
								error = 10021;
								break;

							case 6:
								error = 100036;
								break;
						}
						onErrorListener.onError(this, value1, value2, error);
					}
					else if (eventcode == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_FAIL) {
						onErrorListener.onError(this, value1, value2, 10020);
					}
					else if (eventcode == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_FAIL) {
						onErrorListener.onError(this, value1, value2, 10010);
					}
					else if (eventcode == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DOWNLOAD_FAIL) {
						onErrorListener.onError(this, value1, value2, 10011);
					}
					else {
						onErrorListener.onError(this, value1, value2, eventcode.getValue());
					}
				}

				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "arg1::" + value1 + "   arg2::" + value2 + "  arg3::" + data);

				break;

			// Only the chunk DRM error warning is acted on, and it returns at once; other warnings
			// reach the break.
			case VO_OSMP_SRC_CB_ADAPTIVE_STREAM_WARNING:
				VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT warningEvent = VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.valueOf(value1);
				switch (warningEvent) {
					case VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_CHUNK_DRMERROR:
						if (data != null) {
							// The chunk info supplies the DRM error code, which onDRMError
							// receives together with value1.
							VOOSMPChunkInfo chunkInformation = (VOOSMPChunkInfo)data; 
							int errorcode = chunkInformation.getErrorCode();
							Log.d(VisualOnVideoPlayerWrapper.class.getName(), "DRM error code: " + errorcode);
							if (onErrorListener != null) {
								onErrorListener.onDRMError(this, value1, errorcode);
							}
						}
						return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
				}
				break;

			// Timeout and connection loss both report an error and then end buffering, so the
			// buffering listener is not left in its started state.
			case VO_OSMP_SRC_CB_CONNECTION_TIMEOUT:
				if (onErrorListener != null) {
					onErrorListener.onError(this, value1, value2, 10010);
				}
				if (onVideoBufferingListener != null) {
					onVideoBufferingListener.onVideoBufferingStopped(this);
				}
				break;

			case VO_OSMP_SRC_CB_CONNECTION_LOSS:
				if (onErrorListener != null) {
					onErrorListener.onError(this, value1, value2, 10011);
				}
				if (onVideoBufferingListener != null) {
					onVideoBufferingListener.onVideoBufferingStopped(this);
				}
				break;

			case VO_OSMP_CB_VIDEO_START_BUFFER:
				if (onVideoBufferingListener != null) {
					onVideoBufferingListener.onVideoBufferingStarted(this);
				}
				break;

			case VO_OSMP_CB_VIDEO_STOP_BUFFER:
				if (onVideoBufferingListener != null) {
					onVideoBufferingListener.onVideoBufferingStopped(this);
				}
				break;

			// Sets the render type back to native window, the type prepareAsync sets, and reports
			// the event with code 10004.
			case VO_OSMP_CB_CODEC_NOT_SUPPORT:
				player.setRenderType(VO_OSMP_RENDER_TYPE.VO_OSMP_RENDER_TYPE_NATIVE_WINDOW);
				if (onErrorListener != null) {
					onErrorListener.onError(this, value1, value2, 10004);
				}
				break;
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	@Override
	public VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID eventcode, int value1, int value2, Object data) {
		return null;
	}

	/**
	 * Suspends the player when the host pauses; onResume passes a surface back to it.
	 */
	public void onPause() {
		if (player != null) {
			VO_OSMP_RETURN_CODE ret = player.suspend(false);
			if (ret == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.suspend() - ok");
			}
			else {
				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.suspend() - failed, " + ret);
			}
		}
	}

	/**
	 * Hands the player the current SurfaceView after onPause, since the earlier surface may have
	 * been replaced.
	 */
	public void onResume(SurfaceView sView) {
		if (player != null) {
			VO_OSMP_RETURN_CODE ret = player.resume(sView);
			if (ret == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.resume() - ok");
			}
			else {
				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.resume() - failed, " + ret);
			}
		}
	}

	public void onSurfaceChanged() {
		if (player != null) {
			VO_OSMP_RETURN_CODE ret = player.setSurfaceChangeFinished();
			if (ret == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.setSurfaceChangeFinished() - ok");
			}
			else {
				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.setSurfaceChangeFinished() - failed, " + ret);
			}
		}
	}

	/**
	 * Passes null to setView; setView or onResume gives the player a surface again later.
	 */
	public void onSurfaceDestroyed() {
		if (player != null) {
			VO_OSMP_RETURN_CODE ret = player.setView(null);
			if (ret == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.setView - ok");
			}
			else {
				Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.setView - failed, " + ret);
			}
		}
	}
	
	/**
	 * Exposes the underlying player, which is null after release.
	 */
	public VOCommonPlayer getPlayer()
	{
		return player;
	}
	
	public void setOnCompletionListener(OnCompletionListener listener)
	{
		this.onCompletionListener = listener;
	}
	
	public void setOnErrorListener(OnErrorListener listener)
	{
		this.onErrorListener = listener;
	}
	
	public void setOnPreparedListener(OnPreparedListener listener)
	{
		this.onPreparedListener = listener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
	{
		this.onSeekCompleteListener = listener;
	}
	
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		this.onVideoSizeChangedListener = listener;
	}

	public void setOnVideoBufferingListener(OnVideoBufferingListener listener) {
		this.onVideoBufferingListener = listener;
	}

	/**
	 * Element names in device.xml: a DeviceData root holding item elements, each with Model,
	 * Release, Platform, CodecSolution and TextureView children.
	 */
	public static final String DEVICEDATA = "DeviceData";
	public static final String ITEM = "item";
	public static final String MODEL = "Model";
	public static final String RELEASE = "Release";
	public static final String PLATFORM = "Platform";
	public static final String CODEC = "CodecSolution";
	public static final String TEXTUREVIEW = "TextureView";
	
	/**
	 * One item of the device list; any field stays null when its element is missing or empty.
	 * prepareAsync uses only codec.
	 */
	public static class DeviceConfig {
		public String model;
		public String release;
		public String platform;
		public String codec;
		public String textureview;
	}
	
	/**
	 * Builds the lookup key from build.prop: model, release and platform joined by newlines, in
	 * the same shape readDeviceConfigs uses. A property missing from the file becomes the text
	 * null in the key, which matches an item lacking that element, because concatenating a null
	 * string gives null as text.
	 */
	public static DeviceConfig getMyDeviceConfig(Map<String, DeviceConfig> cfgs) {
		DeviceConfig mycfg = null;
		File file = new File("/system/build.prop");

		if (file.exists()) {
			BufferedReader bf = null;

			try {
				bf = new BufferedReader(new FileReader(file));
				String buf = null;
				String model = null;
				String release = null;
				String platform = null;

				// If a property appears more than once, the last line wins.
				while ((buf = bf.readLine()) != null) {
					if (buf.startsWith("ro.product.model=")) model = buf.substring("ro.product.model=".length());
					else if (buf.startsWith("ro.build.version.release=")) release = buf.substring("ro.build.version.release=".length());
					else if (buf.startsWith("ro.board.platform=")) platform = buf.substring("ro.board.platform=".length());
				}
				String key = model + "\n" + release + "\n" + platform;
				if (cfgs.containsKey(key)) {
					mycfg = cfgs.get(key);
				}
			}
			catch (Exception e) {
				// Read errors are logged and null is returned, as if no entry matched.
				Log.e(VisualOnVideoPlayerWrapper.class.getName(), "", e);
			}
			finally {
				if (bf != null) {
					try {
						bf.close();
					}
					catch (IOException e) {
						Log.e(VisualOnVideoPlayerWrapper.class.getName(), "", e);
					}
				}
			}
		}
		return mycfg;
	}
	
	/**
	 * Parses the file with a pull parser into a map keyed like getMyDeviceConfig. A missing file
	 * gives an empty map, a parse error returns the items read before it, and of two items with
	 * the same key the later one replaces the earlier.
	 */
	public static Map<String, DeviceConfig> readDeviceConfigs(String filepath) {
		Map<String, DeviceConfig> cfgs = new HashMap<String, DeviceConfig>();
		File file = new File(filepath);
		
		if (file.exists()) {
			InputStream in = null;
			
			try {
				in = new FileInputStream(file);
				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(in, null);
				// The first tag must be DeviceData, otherwise require throws; the exception is
				// caught and the map stays empty.
				parser.nextTag();
				parser.require(XmlPullParser.START_TAG, null, DEVICEDATA);
				// Loops over the children of DeviceData until its end tag; elements other than
				// item are skipped together with their subtrees.
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						String name = parser.getName();
						if (name.equals(ITEM)) {
							DeviceConfig cfg = readDeviceConfig(parser);
							cfgs.put(cfg.model + "\n" + cfg.release + "\n" + cfg.platform, cfg);
						}
						else skip(parser);
					}
				}
				parser.require(XmlPullParser.END_TAG, null, DEVICEDATA);
				in.close();
			}
			catch (XmlPullParserException e) {
				Log.e(VisualOnVideoPlayerWrapper.class.getName(), "", e);
			}
			catch (IOException e) {
				Log.e(VisualOnVideoPlayerWrapper.class.getName(), "", e);
			}
			finally {
				if (in != null) {
					try {
						in.close();
					}
					catch (IOException e) {
						Log.e(VisualOnVideoPlayerWrapper.class.getName(), "", e);
					}
				}
			}
		}
		
		return cfgs;
	}

	/**
	 * Copies the URL's content into a private app file in 8192-byte chunks on its own thread. The
	 * finally block always opens devicecv, so the constructor stops waiting as soon as the
	 * download ends or fails rather than always waiting the full three seconds.
	 */
	private class DownloadDeviceXMLThread extends Thread {
		public DownloadDeviceXMLThread(final String srcpath, final String filename) {
			super(new Runnable() {
					@Override
					public void run() {
						InputStream in = null;
						OutputStream out = null;
						int len;
						
						try {
							in = new URL(srcpath).openStream();
							// MODE_PRIVATE replaces any earlier device.xml; the output is only
							// opened once the URL stream has opened, so a failed connection leaves
							// the old file in place.
							out = context.openFileOutput(filename, Context.MODE_PRIVATE);
							byte[] buf = new byte[8192];
							while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
							out.flush();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						finally {
							if (out != null) {
								try {
									out.close();
								}
								catch (Exception e) {}
							}
							if (in != null) {
								try {
									in.close();
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							Log.d(VisualOnVideoPlayerWrapper.class.getName(), "device.open() - start");
							devicecv.open();
							Log.d(VisualOnVideoPlayerWrapper.class.getName(), "device.open() - end");
						}
					}
				});
		}
	}
	
	/**
	 * Expects the parser on an item start tag and returns with it on the matching end tag. Unknown
	 * children are skipped and a repeated child overwrites the earlier value; nextTag throws
	 * XmlPullParserException if there is anything but whitespace between the child elements.
	 */
	protected static DeviceConfig readDeviceConfig(XmlPullParser parser) throws XmlPullParserException, IOException {
		DeviceConfig cfg = new DeviceConfig();
		parser.require(XmlPullParser.START_TAG, null, ITEM);
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) continue;
			
			String name = parser.getName();
			if (name.equals(MODEL)) cfg.model = readText(parser, MODEL);
			else if (name.equals(RELEASE)) cfg.release = readText(parser, RELEASE);
			else if (name.equals(PLATFORM)) cfg.platform = readText(parser, PLATFORM);
			else if (name.equals(CODEC)) cfg.codec = readText(parser, CODEC);
			else if (name.equals(TEXTUREVIEW)) cfg.textureview = readText(parser, TEXTUREVIEW);
			else skip(parser);
		}
		parser.require(XmlPullParser.END_TAG, null, ITEM);
		return cfg;
	}
	
	/**
	 * Expects the parser on the named start tag and leaves it on the matching end tag. Example:
	 * <Model>abc</Model> returns abc, while <Model></Model> returns null because no TEXT event
	 * comes first.
	 */
	protected static String readText(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
		String result = null;
		
		parser.require(XmlPullParser.START_TAG, null, name);
		
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		
		parser.require(XmlPullParser.END_TAG, null, name);
		return result;
	}
	
	/**
	 * Consumes an element and its whole subtree by counting depth: each start tag adds one and
	 * each end tag subtracts one. Example: <a><b/></a> goes 1, 2, 1, 0. Throws
	 * IllegalStateException unless the parser is on a start tag.
	 */
	protected static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) throw new IllegalStateException();
		
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;

				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}

	/**
	 * Called from prepareAsync only when toggleDRM(true) was set, and needs a live player. Sets
	 * the DRM library and its entry function, the device identifier and the verification info;
	 * only the last result is checked, and a failure is only logged.
	 */
	public void setDRM() {
		player.setDRMLibrary("voDRM", "voGetDRMAPI");
		// The return value is not used; the identifier passed on is read from Util.str_uuid after
		// this call.
		Util.getAndroidDeviceId(context);
		player.setDRMUniqueIdentifier(Util.str_uuid);
		VOOSMPVerificationInfo info = new VOOSMPVerificationInfo();
		info.setDataFlag(1);
		info.setVerificationString("acsm.drm.example:80");
		VO_OSMP_RETURN_CODE ret = player.setDRMVerificationInfo(info);
		
		if (ret == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
			Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.setDRMVerificationInfo() - ok");
		}
		else {
			Log.d(VisualOnVideoPlayerWrapper.class.getName(), "player.setDRMVerificationInfo() - failed, " + ret);
		}
	}
	
	public interface OnCompletionListener {
		void onCompletion(VisualOnVideoPlayerWrapper mp);
	}
	
	/**
	 * onError receives the raw event values plus a wrapper code from onVOEvent or prepareAsync,
	 * and onDRMError receives chunk DRM warnings; the boolean results are ignored by the callers
	 * here.
	 */
	public interface OnErrorListener {
		boolean onError(VisualOnVideoPlayerWrapper mp, int what, int extra, int errorCode);
		boolean onDRMError(VisualOnVideoPlayerWrapper mp, int what, int errorcode);
		boolean onCodedError(VisualOnVideoPlayerWrapper mp, int what, int extra);
	}
	
	public interface OnPreparedListener {
		void onPrepared(VisualOnVideoPlayerWrapper mp);
	}

	public interface OnSeekCompleteListener{
		void onSeekComplete(VisualOnVideoPlayerWrapper mp);
	}

	public interface OnVideoSizeChangedListener{
		void onVideoSizeChanged(VisualOnVideoPlayerWrapper mp, int width, int height);
	}

	/**
	 * Started and stopped come from the player's buffer events; connection timeout and connection
	 * loss also send stopped.
	 */
	public interface OnVideoBufferingListener {
		void onVideoBufferingStarted(VisualOnVideoPlayerWrapper mp);
		void onVideoBufferingStopped(VisualOnVideoPlayerWrapper mp);
	}	

	/**
	 * Stateless helpers for paths, asset copying and formatting; the constructor uses getUserPath,
	 * copyfile and getApkPath.
	 */
	public static class CommonFunc {
		/**
		 * Prefers the dataDir from PackageManager and keeps the ApplicationInfo value if that
		 * lookup fails; a null context gives an empty string.
		 */
		public static String getUserPath(Context context) {
			String packageName = "";
			String userPath = "";
			if(context != null)
			{
				packageName = context.getPackageName();
				userPath = context.getApplicationInfo().dataDir;
				PackageInfo packageInfo = null;

				try {
					packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
					userPath = packageInfo.applicationInfo.dataDir;
				} catch (PackageManager.NameNotFoundException e) {
				}
			}

			return userPath;
		}


		/**
		 * Copies an asset into the data directory in 4096-byte chunks, overwriting any existing
		 * file; any IOException is swallowed, so callers cannot tell whether the copy worked.
		 */
		public static void copyfile(Context context, String srcfile, String des)
		{
			try {
				InputStream is = context.getAssets().open(srcfile);

				File file = new File(getUserPath(context) + "/" + des);
				file.createNewFile();

				FileOutputStream fos = new FileOutputStream(file);

				int len = -1;
				byte[] buffer = new byte[4096];
				while((len = is.read(buffer)) != -1)
				{				
					fos.write(buffer, 0, len);		
				}
				fos.flush();
				fos.close();
			} catch (IOException e) {
			}
		}

		/**
		 * Appends each line of the file to listUrl in order, without clearing the list first;
		 * returns false only when the file does not exist.
		 */
		public static boolean ReadUrlInfoToList(List<String> listUrl, String configureFile)
		{
			boolean result = false;	

			String strFilePath = "";
			strFilePath = configureFile;

			File urlFile =new File(strFilePath);

			if(!urlFile.exists()){
				return result;
			}

			// an existing file counts as success even if reading it fails
			result = true;

			String line = "";

			try {			
				FileReader in = new FileReader(urlFile);
				BufferedReader bufRead =new BufferedReader(in);	
				try {
					while(line != null){
						line = bufRead.readLine();
						if(line != null){
							listUrl.add(line);
						}
					}

					in.close();		
				} catch (IOException e) 
				{		
				}

			} catch (FileNotFoundException e) {		
			} 

			return result;
		}
		
		/**
		 * Divides by 1024 with integer truncation; results under 1024 get a k suffix, and larger
		 * ones are divided again and cut to one decimal place with an m suffix. Example: 3,000,000
		 * gives 2929, then 2.8603516, then 2.8m; 500,000 gives 488k.
		 */
		public static String bitrateToString(int bitrate) {
			String bitrateStr = "";
			int bitrateKB = bitrate / 1024;
			if (bitrateKB < 1024) {
				bitrateStr = Integer.toString(bitrateKB) + "k";
			}
			else {
				bitrateStr = Float.toString(((float)bitrateKB) / 1024.0f);
				int idx = bitrateStr.indexOf('.');
				// The cut truncates rather than rounds, and a string with only one digit after the
				// point, such as 1.0 from 1,048,576, is left as it is.
				if (idx >= 0 && idx < (bitrateStr.length() - 2)) {
					bitrateStr = bitrateStr.substring(0, idx + 2);
				}
				
				bitrateStr += "m";
			}
			
			return bitrateStr;
		}

		/**
		 * Does the same lookup as getUserPath with /lib/ appended; a null context gives an empty
		 * string.
		 */
		public static String getApkPath(Context context) {
			String packageName = "";
			String dataDir = "";
			if(context != null) {
				packageName = context.getPackageName();
				dataDir = context.getApplicationInfo().dataDir + "/lib/";
				PackageInfo packageInfo = null;

				try {
					packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
					dataDir = packageInfo.applicationInfo.dataDir + "/lib/";
				}
				catch (PackageManager.NameNotFoundException e) {
				}
			}
			return dataDir;
		}
	}
	
}
