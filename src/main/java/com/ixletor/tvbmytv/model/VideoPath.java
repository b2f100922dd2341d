package com.ixletor.tvbmytv.model;

import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.app.App;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The answer of the video path request: the streams of one video (one per audio and quality) and
 * its subtitles. updateVideoConfig picks the stream and subtitle the getters return.
 */
public class VideoPath implements Serializable {

	public boolean is_drm;
	/** "plain", "mps" or "vmx". */
	public String drm_type;
	public boolean is_pay;
	public ArrayList<Stream> streams;
	public ArrayList<Subtitle> subtitles;

	transient Stream stream;
	transient Subtitle subtitle;

	public static class Stream implements Serializable {
		/** Keys as in VideoConfig. */
		public String audio;
		public String quality;
		public String url;
	}

	public static class Subtitle implements Serializable {
		public String language;
		public String url;
	}

	/**
	 * Picks the stream that best fits App.videoConfig (same audio first, then same quality, else
	 * the first) and the subtitle in its language (else the first), and returns a copy of the
	 * settings holding what was picked.
	 */
	public VideoConfig updateVideoConfig() {
		VideoConfig config = App.videoConfig.clone();
		stream = null;
		int best = -1;
		if (streams != null) {
			for (Stream s : streams) {
				int score = (same(s.audio, config.audio) ? 2 : 0) + (same(s.quality, config.quality) ? 1 : 0);
				if (score > best) {
					best = score;
					stream = s;
				}
			}
		}
		subtitle = null;
		if (subtitles != null && subtitles.size() > 0) {
			subtitle = subtitles.get(0);
			for (Subtitle s : subtitles) {
				if (same(s.language, config.subtitle)) {
					subtitle = s;
					break;
				}
			}
		}
		if (stream != null) {
			config.audio = stream.audio;
			config.quality = stream.quality;
		}
		if (subtitle != null) {
			config.subtitle = subtitle.language;
		}
		return config;
	}

	static boolean same(String a, String b) {
		return a != null && a.equalsIgnoreCase(b);
	}

	public boolean isPay() {
		return is_pay;
	}

	public String getVideoPath() {
		return stream == null || stream.url == null ? "" : stream.url;
	}

	public String getSubtitle() {
		return subtitle == null || subtitle.url == null ? "" : subtitle.url;
	}

	public String getSubtitleDisplay() {
		return subtitle == null ? "" : Common.mapVideoSubtitleDisplay(subtitle.language);
	}

	public String getQualityDisplay() {
		return stream == null ? "" : Common.mapVideoQualityDisplay(stream.quality);
	}

	public String getAudioDisplay() {
		return stream == null ? "" : Common.mapVideoAudioDisplay(stream.audio);
	}
}
