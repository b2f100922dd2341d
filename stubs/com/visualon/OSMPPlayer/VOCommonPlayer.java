// Stand-in for the VisualOn OSMP+ SDK's VOCommonPlayer interface: the player calls VisualOnVideoPlayerWrapper makes.
package com.visualon.OSMPPlayer;

import android.view.SurfaceView;

import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

public interface VOCommonPlayer {
	VO_OSMP_RETURN_CODE init(VOOSMPType.VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param);

	VO_OSMP_RETURN_CODE setDeviceCapabilityByFile(String path);

	VO_OSMP_RETURN_CODE setLicenseContent(byte[] data);

	VO_OSMP_RETURN_CODE enableAudioEffect(boolean enable);

	VO_OSMP_RETURN_CODE enableSubtitle(boolean enable);

	VO_OSMP_RETURN_CODE setSubtitleFontColor(int color);

	VO_OSMP_RETURN_CODE setSubtitleFontBackgroundColor(int color);

	VO_OSMP_RETURN_CODE setSubtitleFontBackgroundOpacity(int opacity);

	VO_OSMP_RETURN_CODE setSubtitleFontSizeScale(int scale);

	VO_OSMP_RETURN_CODE setSubtitleFontEdgeType(int type);

	VO_OSMP_RETURN_CODE setSubtitleFontEdgeOpacity(int opacity);

	VO_OSMP_RETURN_CODE setSubtitleFontEdgeColor(int color);

	VO_OSMP_RETURN_CODE setSubtitleBoundingBox(int left, int top, int right, int bottom);

	VO_OSMP_RETURN_CODE setSubtitleTrim(String trim);

	VO_OSMP_RETURN_CODE setSubtitleGravity(VOOSMPType.VO_OSMP_HORIZONTAL horizontal, VOOSMPType.VO_OSMP_VERTICAL vertical);

	VO_OSMP_RETURN_CODE setSubtitlePath(String path);

	VO_OSMP_RETURN_CODE setRenderType(VOOSMPType.VO_OSMP_RENDER_TYPE type);

	VO_OSMP_RETURN_CODE open(String url, VOOSMPType.VO_OSMP_SRC_FLAG flag, VOOSMPType.VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param);

	VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener);

	VO_OSMP_RETURN_CODE setView(SurfaceView view);

	VO_OSMP_RETURN_CODE setViewSize(int width, int height);

	long getPosition();

	long getDuration();

	VO_OSMP_RETURN_CODE start();

	VO_OSMP_RETURN_CODE stop();

	VO_OSMP_RETURN_CODE pause();

	VO_OSMP_RETURN_CODE setPosition(int msec);

	VO_OSMP_RETURN_CODE close();

	VO_OSMP_RETURN_CODE destroy();

	VO_OSMP_RETURN_CODE suspend(boolean keepAudio);

	VO_OSMP_RETURN_CODE resume(SurfaceView view);

	VO_OSMP_RETURN_CODE setSurfaceChangeFinished();

	VO_OSMP_RETURN_CODE setDRMLibrary(String libName, String apiName);

	VO_OSMP_RETURN_CODE setDRMUniqueIdentifier(String id);

	VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info);
}
