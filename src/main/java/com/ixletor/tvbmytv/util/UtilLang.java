package com.ixletor.tvbmytv.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.ixletor.tvbmytv.app.App;

import java.util.Locale;

/**
 * The app's display language: Traditional Chinese until the user picks English or Simplified
 * Chinese in the settings. The choice is kept in the app's preferences.
 */
public class UtilLang {
	static final String PREF_LANG = "lang";
	static Locale curLang;

	public static Locale getCurLang() {
		if (curLang == null) {
			String tag = App.me == null ? null : App.me.getPref(PREF_LANG);
			curLang = tag == null || tag.length() == 0 ? Locale.TRADITIONAL_CHINESE : Locale.forLanguageTag(tag);
		}
		return curLang;
	}

	public static void setCurLang(Locale locale) {
		curLang = locale;
		App.me.savePref(PREF_LANG, locale.toLanguageTag());
		applyLang(App.me);
	}

	/** Puts the current language into the context's resources. */
	public static void applyLang(Context context) {
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.setLocale(getCurLang());
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
