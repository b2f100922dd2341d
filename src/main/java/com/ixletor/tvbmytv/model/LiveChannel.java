package com.ixletor.tvbmytv.model;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.util.UtilLang;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/** A live TV channel. channel is its code, e.g. "jade". */
public class LiveChannel implements Serializable {

	public String channel;
	public Title title;
	public Ad ad;
	/** Image URL. */
	public String banner;
	public String live_link;
	public boolean enable_ad_insert;
	/** Set locally: today's schedule and the programme on air. */
	public ArrayList<LiveChannelEPG> todayEpgs;
	public LiveChannelEPG curEPG;

	public static class Title implements Serializable {
		public String tc;
		public String sc;
		public String en;

		/** The title in the app's language, else the traditional Chinese one. */
		public String getTitle() {
			Locale lang = UtilLang.getCurLang();
			if (Locale.ENGLISH.equals(lang) && en != null && en.length() > 0) return en;
			if (Locale.SIMPLIFIED_CHINESE.equals(lang) && sc != null && sc.length() > 0) return sc;
			return tc;
		}
	}

	public static class Ad implements Serializable {
		public String channel;
	}

	public String getChannelString() {
		return channel;
	}

	public boolean matchChannelString(String channelString) {
		return channelString != null && channelString.equalsIgnoreCase(channel);
	}

	public String getLiveLink() {
		return live_link == null ? "" : live_link;
	}

	public boolean isEnableAdInsert() {
		return enable_ad_insert;
	}

	/** The channel's logo, 0 for a channel with none. */
	public int getChannelIcon() {
		if ("jade".equalsIgnoreCase(channel)) return R.drawable.icon_channel_jade;
		if ("hdj".equalsIgnoreCase(channel)) return R.drawable.icon_channel_hdj;
		if ("j2".equalsIgnoreCase(channel)) return R.drawable.icon_channel_j2;
		if ("inews".equalsIgnoreCase(channel)) return R.drawable.icon_channel_inews;
		return 0;
	}
}
