/*
 * Rebuilds the settings list from App state every time the screen resumes. Each switch writes its
 * value straight into App and saves it. Each selection row opens SelectItemActivity with a title,
 * the choice strings and a mode key. The screen does not wait for a result; the rebuilt list shows
 * the new value.
 */
package com.ixletor.tvbmytv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.SelectItemActivity;
import com.ixletor.tvbmytv.activity.SettingAboutUsActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.util.UtilLang;
import com.ixletor.tvbmytv.widget.ProfileTextInfo;

import java.util.Locale;

/**
 * The settings: switches for the video settings (Wi-Fi only, the mobile-data message, hardware
 * decoding, auto play) and the notifications, each saved at once; the language, home style,
 * audio, subtitle and quality, each chosen in SelectItemActivity (its choices in SelectItemFragment's
 * order); and About us. The list is rebuilt on resume, so a choice just made shows.
 */
public class SettingFragment extends TVBFragment {

	/**
	 * The order of each array is the order its choices are listed in SelectItemActivity. The
	 * strings are read only when the row is tapped, so they follow the language in use.
	 */
	static final int[] LANG = {R.string.TXT_English, R.string.TXT_Traditional_Chinese, R.string.TXT_Simplified_Chinese};
	static final int[] STYLE = {R.string.TXT_SETTING_Style_New, R.string.TXT_SETTING_Style_Classic};
	static final int[] AUDIO = {R.string.TXT_Cantonese, R.string.TXT_Mandarin, R.string.TXT_English, R.string.TXT_Korean, R.string.TXT_Japanese, R.string.TXT_Others};
	static final int[] SUBTITLE = {R.string.TXT_Traditional_Chinese, R.string.TXT_Simplified_Chinese, R.string.TXT_English};
	static final int[] QUALITY = {R.string.TXT_Quality_HD, R.string.TXT_Quality_High, R.string.TXT_Quality_Low, R.string.TXT_Quality_Auto};

	LinearLayout list_container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView must exist before super.onCreateView, which looks up the back button in it.
		rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		setTitle(getString(R.string.TXT_MENU_Setting));
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding here picks up any value changed in SelectItemActivity, since no result is
		// returned.
		initView();
	}

	public void initView() {
		list_container = (LinearLayout) rootView.findViewById(R.id.list_container);
		// Clears the rows from the last resume; without this every resume would add the list
		// again.
		list_container.removeAllViews();
		addSwitch(R.string.TXT_SETTING_Wifi_Only, App.me.videoConfig.isWifiOnly);
		addSwitch(R.string.TXT_SETTING_Mobile_Msg, App.me.videoConfig.isNeedMobileUsageMsg);
		addSwitch(R.string.TXT_SETTING_Hardware_Decode, App.me.videoConfig.isHardWareDecode);
		addSwitch(R.string.TXT_SETTING_Auto_Play, App.me.videoConfig.isAutoPlay);
		addSwitch(R.string.TXT_SETTING_Notification, App.needNotification);

		Locale lang = UtilLang.getCurLang();
		// Only English and Simplified Chinese are checked; any other locale shows as Traditional
		// Chinese.
		addSelect(R.string.TXT_SETTING_Language, "lang", LANG, lang.equals(Locale.ENGLISH) ? getString(R.string.TXT_English)
				: getString(lang.equals(Locale.SIMPLIFIED_CHINESE) ? R.string.TXT_Simplified_Chinese : R.string.TXT_Traditional_Chinese));
		// appStyle 1 shows Classic; any other value shows New.
		addSelect(R.string.TXT_SETTING_Style, "style", STYLE, getString(App.appStyle == 1 ? R.string.TXT_SETTING_Style_Classic : R.string.TXT_SETTING_Style_New));
		addSelect(R.string.TXT_SETTING_Audio, "audio", AUDIO, Common.mapVideoAudioDisplay(App.me.videoConfig.audio));
		addSelect(R.string.TXT_SETTING_Subtitle, "subtitle", SUBTITLE, Common.mapVideoSubtitleDisplay(App.me.videoConfig.subtitle));
		addSelect(R.string.TXT_SETTING_Quality, "quality", QUALITY, Common.mapVideoQualityDisplay(App.me.videoConfig.quality));

		list_container.addView(LayoutInflater.from(getActivity()).inflate(R.layout.list_sep, null));
		new ProfileTextInfo(0, getString(R.string.TXT_INFO_About_Us), "", true, list_container, new ProfileTextInfo.Callback() {
			@Override
			public void onClick(ProfileTextInfo view) {
				startActivity(new Intent(getActivity(), SettingAboutUsActivity.class));
			}
		});
	}

	/**
	 * The label's string id also identifies which setting the switch changes.
	 */
	void addSwitch(final int label, boolean checked) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.part_setting_switch, list_container, false);
		((TextView) view.findViewById(R.id.text_title)).setText(label);
		CheckBox check = (CheckBox) view.findViewById(R.id.check);
		// The state is set before the listener is attached, so showing the current value does not
		// trigger a save.
		check.setChecked(checked);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Notifications are kept apart from videoConfig and saved on their own; the return
				// skips saveVideoConfig.
				if (label == R.string.TXT_SETTING_Notification) {
					App.needNotification = isChecked;
					App.me.saveNotificationSetting();
					return;
				}
				// At most one of these matches; a label that matches none still saves videoConfig,
				// unchanged.
				if (label == R.string.TXT_SETTING_Wifi_Only) App.me.videoConfig.isWifiOnly = isChecked;
				if (label == R.string.TXT_SETTING_Mobile_Msg) App.me.videoConfig.isNeedMobileUsageMsg = isChecked;
				if (label == R.string.TXT_SETTING_Hardware_Decode) App.me.videoConfig.isHardWareDecode = isChecked;
				if (label == R.string.TXT_SETTING_Auto_Play) App.me.videoConfig.isAutoPlay = isChecked;
				App.me.saveVideoConfig();
			}
		});
		list_container.addView(view);
	}

	/**
	 * mode tells SelectItemActivity which setting the choice is for; value is the current choice
	 * as shown.
	 */
	void addSelect(final int label, final String mode, final int[] choices, String value) {
		// A separator goes before each selection row, so the rows after the switches alternate
		// separator and row.
		list_container.addView(LayoutInflater.from(getActivity()).inflate(R.layout.list_sep, null));
		new ProfileTextInfo(0, getString(label), value, true, list_container, new ProfileTextInfo.Callback() {
			@Override
			public void onClick(ProfileTextInfo view) {
				String[] strs = new String[choices.length];
				for (int i = 0; i < choices.length; i++) {
					strs[i] = getString(choices[i]);
				}
				Intent intent = new Intent(getActivity(), SelectItemActivity.class);
				intent.putExtra("title", getString(label));
				intent.putExtra("strs", strs);
				intent.putExtra("mode", mode);
				startActivity(intent);
			}
		});
	}
}
