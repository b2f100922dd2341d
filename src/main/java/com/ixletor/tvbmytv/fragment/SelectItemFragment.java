/*
 * Shows a single-choice settings list and applies the user's pick. The title, labels and mode come
 * from the launching activity's Intent. onCreateView copies the labels into strs, then initView
 * builds one SelectTextInfo row per label and asks getSelected which index to mark. A click
 * unmarks every row in lists, marks the clicked row and passes its index to action. action writes
 * the matching setting into App.me and sends a tracking event. Both getSelected and action map
 * positions to values through fixed per-mode tables, so the caller must pass the labels in that
 * same order.
 */
package com.ixletor.tvbmytv.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.TVBFragmentActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.util.UtilLang;
import com.ixletor.tvbmytv.widget.SelectTextInfo;
import com.ixletor.tvbmytv.widget.TrackingManager;

import java.util.ArrayList;
import java.util.Locale;

public class SelectItemFragment extends TVBFragment {

    /**
     * Holds "lang", "style", "audio", "subtitle" or "quality", compared ignoring case. The ""
     * default is replaced by the Intent extra, which may be null, so getSelected and action check
     * for null before any comparison.
     */
    String mode = "";
    ArrayList<String> strs = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned here, before initView runs, because initView looks up
        // list_container inside it. Tablets get their own layout.
        rootView = inflater.inflate(App.isTablet ? R.layout.fragment_select_tablet : R.layout.fragment_select, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        String title = getActivity().getIntent().getStringExtra("title");
        String[] _strs = getActivity().getIntent().getStringArrayExtra("strs");
        mode = getActivity().getIntent().getStringExtra("mode");
        // Copies the array extra into strs so that initView and the click handlers can find a
        // label's position with indexOf.
        for (String s : _strs) {
            strs.add(s);
        }
        Log.e("", "_strs" + _strs.length);
        Log.e("", "strs" + strs.size());
        setBack(true);
        setTitle(title);
        initView();
        return rootView;
    }

    LinearLayout list_header_container;
    LinearLayout list_container;
    boolean isBack = false;
    /**
     * Keeps every row built by initView, so a click can clear the mark on all rows before marking
     * the clicked one.
     */
    ArrayList<SelectTextInfo> lists = new ArrayList<SelectTextInfo>();

    public void initView() {
        list_container = (LinearLayout) rootView.findViewById(R.id.list_container);
        // The current value's index is computed once, before any rows exist. A mode with no
        // matching value falls back to 0, which marks the first row.
        int selected = getSelected();
        for (final String str : strs) {
            boolean _selected = false;
            // A row starts marked only when its position equals the index from getSelected. For
            // example, with mode "audio" and Mandarin current, getSelected returns 1 and only the
            // second label starts marked.
            if(strs.indexOf(str) == selected){
                _selected = true;
            }
            lists.add(new SelectTextInfo(0, str, _selected, list_container,
                    new SelectTextInfo.Callback() {
                        @Override
                        public void onClick(SelectTextInfo view) {
                            // Clearing every row first and then marking the clicked one keeps
                            // exactly one row marked after each click.
                            for (SelectTextInfo selectTextInfo : lists) {
                                selectTextInfo.updatedSelect(false);
                            }
                            view.updatedSelect(true);
                            // The position is looked up again at click time and passed to action
                            // along with the label. action uses only the position to choose the
                            // value.
                            action(strs.indexOf(str), str);
                        }
                    }));
            // Separator after every item except the last
            if (strs.indexOf(str) != strs.size() - 1) {
                View sep = LayoutInflater.from(getActivity()).inflate(R.layout.list_sep, null);
                sep.findViewById(R.id.layout_sep).setBackgroundColor(Color.parseColor("#a6a6a6"));
                list_container.addView(sep);
            }
        }
    }

    /**
     * Returns the position of the current value for the active mode. Each mode also sends a
     * page-view tracking event. Audio, subtitle and quality compare the display text of the stored
     * key against localized strings, so the order of the checks defines the row order. An
     * unmatched value, an unknown mode or a null mode returns 0, and a null mode sends no event.
     */
    public int getSelected() {

        if (mode == null) {
            return 0;
        }

        if (mode.equalsIgnoreCase("lang")) {
            TrackingManager.startTrackPV(this.getFragmentActivity(), "lang", "set", "lang", null,
                    null, null, null, null, null, null, null, null, null, null, null);
            // Only these three locales have rows. Any other current language falls through to the
            // final return 0.
            if (UtilLang.getCurLang().equals(Locale.ENGLISH)) {
                return 0;
            }
            if (UtilLang.getCurLang().equals(Locale.TRADITIONAL_CHINESE)) {
                return 1;
            }
            if (UtilLang.getCurLang().equals(Locale.SIMPLIFIED_CHINESE)) {
                return 2;
            }
        }

        if (mode.equalsIgnoreCase("style")) {
            TrackingManager.startTrackPV(this.getFragmentActivity(), "mode", "set", "mode", null,
                    null, null, null, null, null, null, null, null, null, null, null);
            if (App.me.appStyle == 0) {
                return 0;
            }
            if (App.me.appStyle == 1) {
                return 1;
            }
        }

        if (mode.equalsIgnoreCase("audio")) {
            TrackingManager.startTrackPV(this.getFragmentActivity(), "audio", "set", "audio", null,
                    null, null, null, null, null, null, null, null, null, null, null);
            // The stored audio key is turned into display text and compared with each localized
            // label in turn. If it matches the English label, for example, the method returns 2.
            if (Common.mapVideoAudioDisplay(App.me.videoConfig.audio).equalsIgnoreCase(getString(R.string.TXT_Cantonese))) {
                return 0;
            }
            if (Common.mapVideoAudioDisplay(App.me.videoConfig.audio).equalsIgnoreCase(getString(R.string.TXT_Mandarin))) {
                return 1;
            }
            if (Common.mapVideoAudioDisplay(App.me.videoConfig.audio).equalsIgnoreCase(getString(R.string.TXT_English))) {
                return 2;
            }
            if (Common.mapVideoAudioDisplay(App.me.videoConfig.audio).equalsIgnoreCase(getString(R.string.TXT_Korean))) {
                return 3;
            }
            if (Common.mapVideoAudioDisplay(App.me.videoConfig.audio).equalsIgnoreCase(getString(R.string.TXT_Japanese))) {
                return 4;
            }
            if (Common.mapVideoAudioDisplay(App.me.videoConfig.audio).equalsIgnoreCase(getString(R.string.TXT_Others))) {
                return 5;
            }
        }
        if (mode.equalsIgnoreCase("subtitle")) {
            TrackingManager.startTrackPV(this.getFragmentActivity(), "subtitle", "set", "subtitle", null,
                    null, null, null, null, null, null, null, null, null, null, null);
            if (Common.mapVideoSubtitleDisplay(App.me.videoConfig.subtitle).equalsIgnoreCase(getString(R.string.TXT_Traditional_Chinese))) {
                return 0;
            }
            if (Common.mapVideoSubtitleDisplay(App.me.videoConfig.subtitle).equalsIgnoreCase(getString(R.string.TXT_Simplified_Chinese))) {
                return 1;
            }
            if (Common.mapVideoSubtitleDisplay(App.me.videoConfig.subtitle).equalsIgnoreCase(getString(R.string.TXT_English))) {
                return 2;
            }
        }
        if (mode.equalsIgnoreCase("quality")) {
            TrackingManager.startTrackPV(this.getFragmentActivity(), "quality", "set", "quality", null,
                    null, null, null, null, null, null, null, null, null, null, null);
            if (Common.mapVideoQualityDisplay(App.me.videoConfig.quality).equalsIgnoreCase(getString(R.string.TXT_Quality_HD))) {
                return 0;
            }
            if (Common.mapVideoQualityDisplay(App.me.videoConfig.quality).equalsIgnoreCase(getString(R.string.TXT_Quality_High))) {
                return 1;
            }
            if (Common.mapVideoQualityDisplay(App.me.videoConfig.quality).equalsIgnoreCase(getString(R.string.TXT_Quality_Low))) {
                return 2;
            }
            if (Common.mapVideoQualityDisplay(App.me.videoConfig.quality).equalsIgnoreCase(getString(R.string.TXT_Quality_Auto))) {
                return 3;
            }
        }
        return 0;
    }

    /**
     * Applies the row at index i for the current mode and sends a stateChange tracking event with
     * a short code for the value. An index with no branch changes no value, but the steps after
     * the index checks still run.
     */
    public void action(int i, String data) {
        if (mode == null) {
            return;
        }
        if (mode.equalsIgnoreCase("lang")) {
            if (i == 0) {
                UtilLang.setCurLang(java.util.Locale.ENGLISH);
                App.me.setMembershipLang();
                // Each language choice also calls setFirstLoaded(0), the same call made for style
                // index 0.
                App.me.setFirstLoaded(0);
                TrackingManager.startTrackButtonOther(this.getFragmentActivity(), "stateChange", "set", "lang", "en", "");
            }
            if (i == 1) {
                UtilLang.setCurLang(java.util.Locale.TRADITIONAL_CHINESE);
                App.me.setMembershipLang();
                App.me.setFirstLoaded(0);
                TrackingManager.startTrackButtonOther(this.getFragmentActivity(), "stateChange", "set", "lang", "zh-Hant", "");
            }
            if (i == 2) {
                UtilLang.setCurLang(java.util.Locale.SIMPLIFIED_CHINESE);
                App.me.setMembershipLang();
                App.me.setFirstLoaded(0);
                TrackingManager.startTrackButtonOther(this.getFragmentActivity(), "stateChange", "set", "lang", "zh-Hans", "");
            }
            // A language change quits and restarts the app
            TVBFragmentActivity.isQuit = true;
            App.quitApp = true;
            App.restartApp = true;
            // These flags and finish() run for any index in lang mode. The activity closes after
            // any click, even one that matched no language.
            getActivity().finish();
        }
        // Style only calls setFirstLoaded with 0 or 1. It makes no saveVideoConfig call and leaves
        // the activity open.
        if (mode.equalsIgnoreCase("style")) {
            if (i == 0) {
                App.me.setFirstLoaded(0);
                TrackingManager.startTrackButtonOther(this.getFragmentActivity(), "stateChange", "set", "mode", "new", "");
            }
            if (i == 1) {
                App.me.setFirstLoaded(1);
                TrackingManager.startTrackButtonOther(this.getFragmentActivity(), "stateChange", "set", "mode", "org", "");
            }
        }
        if (mode.equalsIgnoreCase("audio")) {
            if (i == 0) {
                // The localized label is mapped back to a stored key, so videoConfig.audio holds a
                // key and not display text. getSelected reverses this mapping through
                // mapVideoAudioDisplay.
                App.me.videoConfig.audio = Common.mapVideoAudioKey(getString(R.string.TXT_Cantonese));
                TrackingManager.startTrackButtonOther(this.getFragmentActivity(), "stateChange", "set", "audio", "zh-yue", "");
            }
            if (i == 1) {
                App.me.videoConfig.audio = Common.mapVideoAudioKey(getString(R.string.TXT_Mandarin));
                TrackingManager.startTrackButtonOther(this.getFragmentActivity(), "stateChange", "set", "audio", "zh-cmn", "");
            }
            if (i == 2) {
                App.me.videoConfig.audio = Common.mapVideoAudioKey(getString(R.string.TXT_English));
                TrackingManager.startTrackButtonOther(this.getFragmentActivity(), "stateChange", "set", "audio", "en", "");
            }
            if (i == 3) {
                App.me.videoConfig.audio = Common.mapVideoAudioKey(getString(R.string.TXT_Korean));
                TrackingManager.startTrackButtonOther(this.getFragmentActivity(), "stateChange", "set", "audio", "kr", "");
            }
            if (i == 4) {
                App.me.videoConfig.audio = Common.mapVideoAudioKey(getString(R.string.TXT_Japanese));
                TrackingManager.startTrackButtonOther(this.getFragmentActivity(), "stateChange", "set", "audio", "jp", "");
            }
            if (i == 5) {
                App.me.videoConfig.audio = Common.mapVideoAudioKey(getString(R.string.TXT_Others));
                TrackingManager.startTrackButtonOther(this.getFragmentActivity(), "stateChange", "set", "audio", "others", "");
            }
            Log.e("", "App.videoConfig.audio" + App.me.videoConfig.audio);
            // Saving happens after all index checks, so an out-of-range index still saves the
            // config with its audio value unchanged.
            App.me.saveVideoConfig();
        }
        if (mode.equalsIgnoreCase("subtitle")) {

            if (i == 0) {
                App.me.videoConfig.subtitle = Common.mapVideoSubtitleKey(getString(R.string.TXT_Traditional_Chinese));
                TrackingManager.startTrackButtonOther(this.getFragmentActivity(), "stateChange", "set", "subtitle", "zh-Hant", "");
            }
            if (i == 1) {
                App.me.videoConfig.subtitle = Common.mapVideoSubtitleKey(getString(R.string.TXT_Simplified_Chinese));
                TrackingManager.startTrackButtonOther(this.getFragmentActivity(), "stateChange", "set", "subtitle", "zh-Hans", "");
            }
            if (i == 2) {
                App.me.videoConfig.subtitle = Common.mapVideoSubtitleKey(getString(R.string.TXT_English));
                TrackingManager.startTrackButtonOther(this.getFragmentActivity(), "stateChange", "set", "subtitle", "en", "");
            }
            // The subtitle and quality branches follow the same steps as audio: map the label to a
            // key, send the tracking code, then save once after the checks.
            App.me.saveVideoConfig();
        }
        if (mode.equalsIgnoreCase("quality")) {
            if (i == 0) {
                App.me.videoConfig.quality = Common.mapVideoQualityKey(getString(R.string.TXT_Quality_HD));
                TrackingManager.startTrackButtonOther(this.getFragmentActivity(), "stateChange", "set", "quality", "hd", "");
            }
            if (i == 1) {
                App.me.videoConfig.quality = Common.mapVideoQualityKey(getString(R.string.TXT_Quality_High));
                TrackingManager.startTrackButtonOther(this.getFragmentActivity(), "stateChange", "set", "quality", "high", "");
            }
            if (i == 2) {
                App.me.videoConfig.quality = Common.mapVideoQualityKey(getString(R.string.TXT_Quality_Low));
                TrackingManager.startTrackButtonOther(this.getFragmentActivity(), "stateChange", "set", "quality", "low", "");
            }
            if (i == 3) {
                App.me.videoConfig.quality = Common.mapVideoQualityKey(getString(R.string.TXT_Quality_Auto));
                TrackingManager.startTrackButtonOther(this.getFragmentActivity(), "stateChange", "set", "quality", "auto", "");
            }
            App.me.saveVideoConfig();
        }

    }
}
