package com.ixletor.tvbmytv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletor.tvbmytv.activity.ProgrammeDetailEpisodeActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.model.ProgrammeItem;
import com.ixletor.tvbmytv.model.ProgrammeVideo;
import com.ixletor.tvbmytv.model.ProgrammeVideoGroup;
import com.ixletor.tvbmytv.util.UtilLang;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's shared helpers: content type names, dialogs, the watch-resume banner, photo and
 * language picking, and the player setting names.
 */
public class Common {
	/** Video tab item types, as the server names them. */
	public static String CATCHUP = "catchup";
	public static String VOD = "vod";
	public static String CLIP = "clip";
	public static String RELATED = "related";
	/** Programme "more" tabs; DETAIL is the app's own first tab. */
	public static String DETAIL = "detail";
	public static String CAST = "tab_bonus_cast";
	public static String CAST_MAP = "tab_bonus_cast_map";
	public static String PHOTO = "tab_bonus_photo";

	static final String[] AUDIO_KEYS = {"cantonese", "mandarin", "english", "korean", "japanese", "others"};
	static final int[] AUDIO_LABELS = {R.string.TXT_Cantonese, R.string.TXT_Mandarin, R.string.TXT_English, R.string.TXT_Korean, R.string.TXT_Japanese, R.string.TXT_Others};
	static final String[] SUBTITLE_KEYS = {"tc", "sc", "en"};
	static final int[] SUBTITLE_LABELS = {R.string.TXT_Traditional_Chinese, R.string.TXT_Simplified_Chinese, R.string.TXT_English};
	static final String[] QUALITY_KEYS = {"hd", "high", "low", "auto"};
	static final int[] QUALITY_LABELS = {R.string.TXT_Quality_HD, R.string.TXT_Quality_High, R.string.TXT_Quality_Low, R.string.TXT_Quality_Auto};

	// region dialogs

	/** A message with OK; the handler (may be null) gets what 0 when the dialog closes. */
	public static void showMessageDialog(Activity act, String msg, final Handler handler) {
		new AlertDialog.Builder(act).setMessage(msg).setPositiveButton(R.string.TXT_OK, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (handler != null) {
							handler.sendEmptyMessage(0);
						}
					}
				}).show();
	}

	/** Two buttons: what 1 for yes (the first), 0 for no. */
	public static void showYesNoDialog(Activity act, String msg, String yes, String no, final Handler handler) {
		new AlertDialog.Builder(act).setMessage(msg).setCancelable(false)
				.setPositiveButton(yes, reply(handler, 1))
				.setNegativeButton(no, reply(handler, 0)).show();
	}

	/** Three buttons: what 0 for the first, 1 for the second, 2 for the third. */
	public static void showYesNoNeutralDialog(Activity act, String msg, String first, String second, String third, final Handler handler) {
		new AlertDialog.Builder(act).setMessage(msg).setCancelable(false)
				.setPositiveButton(first, reply(handler, 0))
				.setNegativeButton(second, reply(handler, 1))
				.setNeutralButton(third, reply(handler, 2)).show();
	}

	static DialogInterface.OnClickListener reply(final Handler handler, final int what) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (handler != null) {
					handler.sendEmptyMessage(what);
				}
			}
		};
	}

	/** Shows the no-network message and returns true when the device is offline. */
	public static boolean checkAndShowNoNetworkDialog(Activity act) {
		if (!App.me.getNetworkType().equals("none")) {
			return false;
		}
		showMessageDialog(act, act.getString(R.string.TXT_MSG_No_Network), null);
		return true;
	}

	// endregion

	// region watch resume

	/** Shows, in the header, the latest video left part way; true when there is one. */
	public static boolean bindWatchResume(Activity act, View header) {
		return bindResume(act, header, null);
	}

	/** The same for the latest video of this programme. */
	public static boolean bindCatupResume(Activity act, View header, ProgrammeItem programme) {
		return bindResume(act, header, programme.getProgrammeId());
	}

	public static void hideWatchResume(Activity act, View header) {
		View banner = header == null ? null : header.findViewById(R.id.layout_watch_resume);
		if (banner != null) {
			((ViewGroup) banner.getParent()).removeView(banner);
		}
	}

	static boolean bindResume(final Activity act, View header, String programmeId) {
		if (act == null || header == null) {
			return false;
		}
		for (final Map entry : App.me.video_history) {
			if (programmeId != null && !programmeId.equals(App.trimId("" + entry.get("programme_id")))) {
				continue;
			}
			Object position = entry.get("position");
			if (position == null || Double.parseDouble(position.toString()) <= 0 || entry.get("title") == null) {
				continue;
			}
			hideWatchResume(act, header);
			final View banner = LayoutInflater.from(act).inflate(R.layout.part_watch_resume, (ViewGroup) header, false);
			((TextView) banner.findViewById(R.id.text_watch_resume)).setText(String.format(act.getString(R.string.TXT_Watch_Resume), entry.get("title"), App.trimId("" + entry.get("episode_no"))));
			banner.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(act, ProgrammeDetailEpisodeActivity.class);
					intent.putExtra("targetId", App.trimId("" + entry.get("video_id")));
					act.startActivity(intent);
				}
			});
			banner.findViewById(R.id.btn_watch_resume_close).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((ViewGroup) banner.getParent()).removeView(banner);
				}
			});
			((ViewGroup) header).addView(banner);
			return true;
		}
		return false;
	}

	// endregion

	// region content

	/** The URL of the given size ("ori", "200"...) from a parsed photo list; a URL stays as it is. */
	public static Object parsePhotoJson(Object photoJson, String size) {
		if (photoJson instanceof List) {
			photoJson = ((List) photoJson).isEmpty() ? null : ((List) photoJson).get(0);
		}
		if (photoJson instanceof Map && ((Map) photoJson).get("image_url") instanceof Map) {
			Map urls = (Map) ((Map) photoJson).get("image_url");
			Object url = urls.get(size) != null ? urls.get(size) : urls.get("ori");
			return url == null ? "" : url.toString();
		}
		return photoJson == null ? "" : photoJson;
	}

	/** Index of the entry in the app's language in an episode's language list, else 0. */
	public static int getLangArray(Object videos) {
		Locale lang = UtilLang.getCurLang();
		String code = lang.equals(Locale.ENGLISH) ? "en" : lang.equals(Locale.SIMPLIFIED_CHINESE) ? "sc" : "tc";
		ArrayList<ProgrammeVideo> list = (ArrayList<ProgrammeVideo>) videos;
		for (int i = 0; i < list.size(); i++) {
			if (code.equalsIgnoreCase(list.get(i).language)) {
				return i;
			}
		}
		return 0;
	}

	public static String getTitleObject(ProgrammeVideoGroup group) {
		return group.title == null ? "" : group.title;
	}

	/** The channel id used in tracking: the channel code in lower case. */
	public static String mapChannelIdString(String channelString) {
		return channelString == null ? "" : channelString.toLowerCase(Locale.ENGLISH);
	}

	// endregion

	// region player settings: stored keys and their labels

	public static String mapVideoAudioDisplay(String key) {
		return display(AUDIO_KEYS, AUDIO_LABELS, key);
	}

	public static String mapVideoAudioKey(String label) {
		return key(AUDIO_KEYS, AUDIO_LABELS, label);
	}

	public static String mapVideoSubtitleDisplay(String key) {
		return display(SUBTITLE_KEYS, SUBTITLE_LABELS, key);
	}

	public static String mapVideoSubtitleKey(String label) {
		return key(SUBTITLE_KEYS, SUBTITLE_LABELS, label);
	}

	public static String mapVideoQualityDisplay(String key) {
		return display(QUALITY_KEYS, QUALITY_LABELS, key);
	}

	public static String mapVideoQualityKey(String label) {
		return key(QUALITY_KEYS, QUALITY_LABELS, label);
	}

	static String display(String[] keys, int[] labels, String key) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equalsIgnoreCase(key)) {
				return App.me.getString(labels[i]);
			}
		}
		return "";
	}

	static String key(String[] keys, int[] labels, String label) {
		for (int i = 0; i < keys.length; i++) {
			if (App.me.getString(labels[i]).equalsIgnoreCase(label)) {
				return keys[i];
			}
		}
		return null;
	}

	// endregion
}
