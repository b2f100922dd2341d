/*
 * Each menu collects candidates from the video path, maps them to labels while finding the index
 * that matches videoConfig, then shows them with a listener. A pick is written into videoConfig
 * before the player is told, and the quality menu filters on the audio value the audio menu
 * stored. A null subtitle or stream list shows no menu.
 */
package com.ixletor.tvbmytv.manager;

import android.os.Bundle;
import android.view.View;

import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.fragment.TVBPlayerFragment;
import com.ixletor.tvbmytv.model.VideoConfig;
import com.ixletor.tvbmytv.model.VideoPath;
import com.ixletor.tvbmytv.widget.PlayerActionLayoutManager;

import java.util.ArrayList;

/**
 * The player's subtitle, audio and quality menus: lists what the video path offers, marks the
 * one in videoConfig, and switches the player to the pick. A new audio channel or quality restarts
 * the stream, which ends the old one; isPlayerSettingApplied tells the player fragment that this
 * end is no real end.
 */
public class PlayerActionManager {

	public static void showSubtitle(final TVBPlayerFragment fragment, PlayerActionLayoutManager layoutManager, VideoPath videoPath, final VideoConfig videoConfig) {
		if (videoPath.subtitles == null) {
			return;
		}
		final ArrayList<VideoPath.Subtitle> subtitles = videoPath.subtitles;
		final ArrayList<String> items = new ArrayList<String>();
		// Stays -1 when nothing matches videoConfig.subtitle; if several match, the last one is
		// selected.
		int selected = -1;
		for (int i = 0; i < subtitles.size(); i++) {
			items.add(Common.mapVideoSubtitleDisplay(subtitles.get(i).language));
			if (subtitles.get(i).language != null && subtitles.get(i).language.equalsIgnoreCase(videoConfig.subtitle)) {
				selected = i;
			}
		}
		layoutManager.setAction(App.me.getString(R.string.TXT_SETTING_Subtitle), items, selected, new PlayerActionLayoutManager.OnClickListener() {
			@Override
			public void OnClick(View v, Bundle bundle) {
				int pos = bundle.getInt("pos");
				// Stores the raw language code, which is what the match above compares; the player
				// gets the display label and the subtitle URL.
				videoConfig.subtitle = subtitles.get(pos).language;
				fragment.getPlayer().changeSubtitle(items.get(pos), subtitles.get(pos).url);
			}
		});
		layoutManager.show();
	}

	public static void showAudioChannel(final TVBPlayerFragment fragment, PlayerActionLayoutManager layoutManager, VideoPath videoPath, final VideoConfig videoConfig) {
		if (videoPath.streams == null) {
			return;
		}
		// one choice per audio channel: its stream in the current quality, else its first stream
		final ArrayList<VideoPath.Stream> streams = new ArrayList<VideoPath.Stream>();
		for (VideoPath.Stream stream : videoPath.streams) {
			// Audio is compared ignoring case, and a null audio never matches, so every stream
			// with null audio becomes a choice of its own.
			int found = -1;
			for (int i = 0; i < streams.size(); i++) {
				if (streams.get(i).audio != null && streams.get(i).audio.equalsIgnoreCase(stream.audio)) {
					found = i;
				}
			}
			if (found < 0) {
				streams.add(stream);
			} else if (stream.quality != null && stream.quality.equalsIgnoreCase(videoConfig.quality)) {
				// E.g. streams A/sd, A/hd, B/sd with quality hd: A/sd is added, A/hd replaces it,
				// and B/sd is added, giving A/hd and B/sd.
				streams.set(found, stream);
			}
		}
		final ArrayList<String> items = new ArrayList<String>();
		int selected = -1;
		for (int i = 0; i < streams.size(); i++) {
			items.add(Common.mapVideoAudioDisplay(streams.get(i).audio));
			if (streams.get(i).audio != null && streams.get(i).audio.equalsIgnoreCase(videoConfig.audio)) {
				selected = i;
			}
		}
		layoutManager.setAction(App.me.getString(R.string.TXT_SETTING_Audio), items, selected, new PlayerActionLayoutManager.OnClickListener() {
			@Override
			public void OnClick(View v, Bundle bundle) {
				int pos = bundle.getInt("pos");
				videoConfig.audio = streams.get(pos).audio;
				// Set before the change call so it already holds when the restart ends the old
				// stream.
				fragment.isPlayerSettingApplied = true;
				fragment.getPlayer().changeVideoChannel(items.get(pos), streams.get(pos).url);
			}
		});
		layoutManager.show();
	}

	public static void showQuality(final TVBPlayerFragment fragment, PlayerActionLayoutManager layoutManager, VideoPath videoPath, final VideoConfig videoConfig) {
		if (videoPath.streams == null) {
			return;
		}
		// the qualities of the current audio channel
		final ArrayList<VideoPath.Stream> streams = new ArrayList<VideoPath.Stream>();
		for (VideoPath.Stream stream : videoPath.streams) {
			// With no audio chosen, every stream is listed; with audio B, only B's streams are.
			if (videoConfig.audio == null || videoConfig.audio.equalsIgnoreCase(stream.audio)) {
				streams.add(stream);
			}
		}
		final ArrayList<String> items = new ArrayList<String>();
		int selected = -1;
		for (int i = 0; i < streams.size(); i++) {
			items.add(Common.mapVideoQualityDisplay(streams.get(i).quality));
			// When audio is null the list may repeat a quality, and then the last match is
			// selected.
			if (streams.get(i).quality != null && streams.get(i).quality.equalsIgnoreCase(videoConfig.quality)) {
				selected = i;
			}
		}
		layoutManager.setAction(App.me.getString(R.string.TXT_SETTING_Quality), items, selected, new PlayerActionLayoutManager.OnClickListener() {
			@Override
			public void OnClick(View v, Bundle bundle) {
				int pos = bundle.getInt("pos");
				// Only quality is updated and audio is left as is, so the next audio menu prefers
				// streams in this quality.
				videoConfig.quality = streams.get(pos).quality;
				fragment.isPlayerSettingApplied = true;
				fragment.getPlayer().changeQuality(items.get(pos), streams.get(pos).url);
			}
		});
		layoutManager.show();
	}
}
