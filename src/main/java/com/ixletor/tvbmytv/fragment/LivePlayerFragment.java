/*
 * Hosts live channel playback and the list of rows around the player. onCreateView registers the
 * fragment as its activity's player fragment and loads the list. Selecting a channel goes through
 * a chain of steps: a geo check, a wifi-only prompt, a mobile-data prompt, and then
 * setSelectedChannel. setSelectedChannel has getVideoPath fetch a stream link off the UI thread,
 * then builds the player bundle with ad tags and refreshes the rows. The steps share
 * App.me.curChannel and App.me.videoConfig. onNetworkStatusChanged can stop playback and re-enter
 * the chain when the network switches to mobile while wifi-only is on.
 */
package com.ixletor.tvbmytv.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.HomeActivity;
import com.ixletor.tvbmytv.activity.LiveActivity;
import com.ixletor.tvbmytv.activity.TVBFragmentActivity;
import com.ixletor.tvbmytv.activity.TVBPlayerActivity;
import com.ixletor.tvbmytv.app.AdId;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.listrow.AdRow;
import com.ixletor.tvbmytv.listrow.LiveRow;
import com.ixletor.tvbmytv.model.LiveChannel;
import com.ixletor.tvbmytv.widget.HTTPRedirHelper;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.redso.androidbase.widget.list.ListRow;
import com.cydara.applicationconfig.TVBConfig;
import com.cydara.crc.CrcHelper;
import com.cydara.media.enums.DisplayStatus;
import com.cydara.media.enums.VideoPlayerUIComponent;
import com.cydara.media.fragment.VideoPlayerFactory;
import com.cydara.member.api.TvbMembershipAuthApi;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LivePlayerFragment extends TVBPlayerFragment {
    /**
     * Together with App.me.curChannel, lets checkAndSetSelectedChannel skip a repeated selection
     * of the channel already playing.
     */
    boolean isChannelSet = false;
    /**
     * Cleared in onResume once a current channel exists.
     */
    public boolean toEPG = false;
    /**
     * Read from the launching intent's "targetId" extra each time the view is created.
     */
    String targetChannel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset so the first selection after the view is recreated always runs the full geo and
        // network checks, even for the same channel.
        isChannelSet = false;
        targetChannel = getFragmentActivity().getIntent().getStringExtra("targetId");
        if (App.isTablet) {
            this.layoutRes = R.layout.fragment_live_tablet;
        } else {
            this.layoutRes = R.layout.fragment_live;
        }
        // These fields are set before super.onCreateView, so they are already in place when the
        // parent's view setup runs.
        this.apiPath = "";
        this.isListReuse = false;
        this.needPullToRefresh = false;
        super.onCreateView(inflater, container, savedInstanceState);
        // An existing player fragment means this fragment was already set up, so it returns
        // without registering again, initialising or reloading.
        if (playerFragment != null) {
            return rootView;
        } else {
            ((TVBPlayerActivity) getFragmentActivity()).setPlayerFragment(this);
        }
        initView();
        reload();
        App.me.loadSurvey(this.getActivity());
        return rootView;
    }

    @Override
    public void onPrepareParams(HashMap<String,String> map) {
        super.onPrepareParams(map);
    }

    @Override
    public void reload() {
        super.reload();
    }


    public void initView() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        try {
            if (playerFragment != null) {
                playerFragment.setUIStatus(VideoPlayerUIComponent.CLOSE_BUTTON, DisplayStatus.HIDE_UICONTROLLER);
            }
            // Pairs with the "stop" event sent from onStop, so tracking resumes when the app comes
            // back from the background.
            if (getFragmentActivity().isFromBg) {
                TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "start");
            }
            if(App.me.curChannel != null && toEPG){
                toEPG = false;
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "stop");
        super.onStop();
    }

    @Override
    public void onInitRowType(ArrayList<String> types) {

    }

    @Override
    public void onLoadSuccess(Map outerMap, Map dataMap) {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the ad unit path from the current channel; with a channel string of "abc", "banner"
     * gives BANNER_ADID + "/live_abc/bn", "stream" gives BANNER_ADID + "/live_abc" and
     * "stream_ad_insert" gives BANNER_ADID + "/live_abc/mr". Any other type, or no current
     * channel, returns "".
     */
    @Override
    public String getAdUnit(String type) {
        String adUnit = "";
        if (App.me.curChannel == null) {
            return adUnit;
        }
        if (type.equals("banner")) {
            adUnit = AdId.BANNER_ADID + "/live_" + App.me.curChannel.getChannelString() + "/bn";
        } else if (type.equals("stream")) {
            adUnit = AdId.BANNER_ADID + "/live_" + App.me.curChannel.getChannelString();

        } else if (type.equals("stream_ad_insert")) {
            adUnit = AdId.BANNER_ADID + "/live_" + App.me.curChannel.getChannelString() + "/mr";

        }
        return adUnit;
    }

    /**
     * Returns an empty bundle when no channel is selected. Otherwise it holds adtype, vtype "live"
     * and the channel string, plus whatever AdRow.addDefaultBundle adds for the type.
     */
    public Bundle getAdBundle(String adType) {
        Bundle adBundle = new Bundle();
        if (App.me.curChannel == null) {
            return adBundle;
        }
        adBundle.putString("adtype", adType);
        adBundle.putString("vtype", "live");
        if (App.me.curChannel != null) {
            adBundle.putString("channel", App.me.curChannel.getChannelString());
        }
        AdRow.addDefaultBundle(adBundle, adType);
        return adBundle;
    }


    @Override
    public void _onRowBtnClick(View v, ListRow row, Bundle b) {

    }

    /**
     * App.me.curChannel is assigned before the asynchronous geo check, so getAdUnit and
     * getAdBundle already see the new channel while the check is pending or if it fails. A geo
     * result of 0 continues to the wifi check; any other result shows a blocking dialog that
     * leaves for the home screen.
     */
    public void checkAndSetSelectedChannel(final LiveChannel channel) {
        if (isChannelSet && App.me.curChannel != null && App.me.curChannel.getChannelString().equalsIgnoreCase(channel.getChannelString())) {
        } else {
            isChannelSet = true;
            App.me.curChannel = channel;
            App.me.checkGeoBlock(new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        selectChannelCheckWifi(channel);
                    } else {
                        new android.app.AlertDialog.Builder(getFragmentActivity())
                                .setTitle("")
                                .setCancelable(false)
                                .setMessage(getString(R.string.TXT_MSG_Geo_Checking_Fail))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Inside HomeActivity the fragment is switched in place;
                                        // elsewhere HomeActivity is started and this activity
                                        // finished.
                                        if (getFragmentActivity() instanceof HomeActivity) {
                                            ((HomeActivity) getFragmentActivity()).changeFragment(5);
                                        } else {
                                            Intent intent = new Intent(getFragmentActivity(), HomeActivity.class);
                                            intent.putExtra("isWatchResumeShow", true);
                                            intent.putExtra("mode", 0);
                                            startActivity(intent);
                                            // When this activity is the task root, the static quit
                                            // flag is set before finishing.
                                            if (getFragmentActivity().isTaskRoot()) {
                                                TVBFragmentActivity.isQuit = true;
                                            }
                                            getFragmentActivity().finish();
                                        }
                                    }
                                })
                                .show();
                    }
                }
            });
        }
    }


    /**
     * Runs only when wifi-only is on and the network type is "mobile". Result 1 turns wifi-only
     * off, saves it and re-selects the current channel with isCheck true, so the mobile-usage
     * prompt can still follow. Any other result leaves for the home screen the same way the geo
     * failure does.
     */
    @Override
    public void onNetworkStatusChanged() {
        if (App.me.videoConfig.isWifiOnly && App.me.getNetworkType().equalsIgnoreCase("mobile")) {
            // Playback stops before the prompt, so nothing streams over mobile while it is open.
            // There is no player yet while the geo check or an earlier prompt is pending.
            if (playerFragment != null) playerFragment.forceStop();
            Common.showYesNoDialog(getActivity(),
                    TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_MSG_Wifi_Only", getString(R.string.TXT_MSG_Wifi_Only)),
                    TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_OK", getString(R.string.TXT_OK)),
                    TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_MENU_Setting", getString(R.string.TXT_MENU_Setting)),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 1) {
                                selectChannelCheckMobileMsg(App.me.curChannel, true);
                                App.me.videoConfig.isWifiOnly = false;
                                App.me.saveVideoConfig();
                            } else {
                                if (getFragmentActivity() instanceof HomeActivity) {
                                    ((HomeActivity) getFragmentActivity()).changeFragment(5);
                                } else {
                                    Intent intent = new Intent(getFragmentActivity(), HomeActivity.class);
                                    intent.putExtra("isWatchResumeShow", true);
                                    intent.putExtra("mode", 5);
                                    startActivity(intent);
                                    if (getFragmentActivity().isTaskRoot()) {
                                        TVBFragmentActivity.isQuit = true;
                                    }
                                    getFragmentActivity().finish();
                                }
                            }
                        }
                    });
        }

    }

    /**
     * First network gate of channel selection. After the user accepts the wifi-only prompt (result
     * 1), isCheck is false, so the separate mobile-usage prompt is skipped for this selection.
     * With no wifi-only conflict, it goes straight to the mobile-usage check.
     */
    public void selectChannelCheckWifi(final LiveChannel channel) {
        if (App.me.videoConfig.isWifiOnly && App.me.getNetworkType().equalsIgnoreCase("mobile")) {
            Common.showYesNoDialog(getActivity(),
                    TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_MSG_Wifi_Only", getString(R.string.TXT_MSG_Wifi_Only)),
                    TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_OK", getString(R.string.TXT_OK)),
                    TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_MENU_Setting", getString(R.string.TXT_MENU_Setting)),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 1) {
                                App.me.videoConfig.isWifiOnly = false;
                                App.me.saveVideoConfig();
                                selectChannelCheckMobileMsg(channel, false);
                            } else {
                                if (getFragmentActivity() instanceof HomeActivity) {
                                    ((HomeActivity) getFragmentActivity()).changeFragment(5);
                                } else {
                                    Intent intent = new Intent(getFragmentActivity(), HomeActivity.class);
                                    intent.putExtra("isWatchResumeShow", true);
                                    intent.putExtra("mode", 5);
                                    startActivity(intent);
                                    if (getFragmentActivity().isTaskRoot()) {
                                        TVBFragmentActivity.isQuit = true;
                                    }
                                    getFragmentActivity().finish();
                                }
                            }
                        }
                    });
        } else {
            selectChannelCheckMobileMsg(channel, true);
        }
    }

    /**
     * The prompt appears only when isCheck is true, the network is "mobile" and the saved flag
     * asks for it. Result 0 keeps the flag on and plays, 1 finishes the activity, and 2 turns the
     * flag off, saves it and plays. Any other result does nothing.
     */
    public void selectChannelCheckMobileMsg(final LiveChannel channel, boolean isCheck) {
        if (isCheck && App.me.getNetworkType().equalsIgnoreCase("mobile") && App.me.videoConfig.isNeedMobileUsageMsg) {
            Common.showYesNoNeutralDialog(getActivity(), getString(R.string.TXT_MSG_Mobile_Msg),
                    getString(R.string.TXT_OK), getString(R.string.TXT_Cancel), getString(R.string.TXT_OK_Dont_Show), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 0) { //show again
                                App.me.videoConfig.isNeedMobileUsageMsg = true;
                                App.me.saveVideoConfig();
                                setSelectedChannel(channel);
                            } else if (msg.what == 1) {//cancel
                                getFragmentActivity().finish();
                            } else if (msg.what == 2) { //do not show
                                App.me.videoConfig.isNeedMobileUsageMsg = false;
                                App.me.saveVideoConfig();
                                setSelectedChannel(channel);
                            }
                        }
                    });
        } else {
            setSelectedChannel(channel);
        }

    }

    /**
     * Runs the request on AsyncTask's background executor and answers only through the handler.
     * One Date supplies both the time query value and the value signed by CrcHelper, so the two
     * match. A time of 123 ms turns url into url + "?time=123&app=mytv4", sent with "token" and
     * "t" headers.
     */
    public void getVideoPath(final Handler handler, final String url) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Date d = new Date();
                String time = d.getTime() + "";
                CrcHelper crc = new CrcHelper(getActivity());
                String value;
                try {
                    value = crc.getEncyptedValue(d.getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    Common.showMessageDialog(getActivity(),
                            String.format(
                                    TVBConfig.shareInstance().getMessage(TvbMembershipAuthApi.currentLanguage, "TXT_MSG_Player_Error", getString(R.string.TXT_MSG_Player_Error)),
                                    "11001"), null);
                        }
                    });
                    TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "error 11001", mStrVideoPath);
                    return;
                }
                HashMap<String, String> postData = new HashMap<>();
                HashMap<String, String> header = new HashMap<>();
                header.put("token", TvbMembershipAuthApi.getToken());
                header.put("t", value);
                Log.e("", "[LivePlayerFragment" + url + "?time=" + time + "&app=mytv4");
                new HTTPRedirHelper(handler).performGet(url + "?time=" + time + "&app=mytv4", postData, header);
            }
        });
    }

    /**
     * Tracking and the phone title use the channel argument, but the link is read from
     * App.me.curChannel. In the selection chain, that field was set to the same channel earlier.
     */
    public void setSelectedChannel(final LiveChannel channel) {
        try {
            TrackingManager.startTrackPV(getFragmentActivity(), "live", "live", channel.ad.channel, null, null, null, null, null, null, null, null, null, null, null, null);
        } catch (Exception ee) {
        }
        // Only phones update the top bar title through LiveActivity.
        if (!App.isTablet) getLiveActivity().liveTopFragment.setTitle(channel.title.getTitle());

        final String live_link = App.me.curChannel.getLiveLink();

        // Receives the fetched stream link under "RESPONSE". The player is set up only for a
        // non-empty link, but the row refresh further down runs either way.
        Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String link = msg.getData().getString("RESPONSE");
                // Stops any pull-to-refresh spinner once the response arrives.
                if (swipeLayout != null) swipeLayout.setRefreshing(false);
                Log.e("", "link" + link);
                if (!link.equalsIgnoreCase("")) {


                    TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "start");

                    mStrVideoPath = link;
                    Log.e("", "Live Tag update" + link);
                    Bundle bundle = new Bundle();
                    bundle.putString("STORE_FONT", "mytv4_0");
                    bundle.putBoolean("is_live", true);
                    bundle.putBoolean("is_drm", false);
                    bundle.putBoolean("preview", false);
                    bundle.putBoolean("is_from_push",false);
                    bundle.putBoolean("software_decode", !App.me.videoConfig.isHardWareDecode);

                    boolean isAdInsert = false;
                    Bundle adBundle = AdRow.addDefaultBundle(getAdBundle("video"),"video");
                    // Joins the ad bundle into key=value pairs in keySet order and drops the
                    // trailing '&'. For example, adtype=video, vtype=live and channel=abc give
                    // "adtype=video&vtype=live&channel=abc".
                    String ad_cust_params = "";
                    for (String key : adBundle.keySet()) {
                        ad_cust_params += key + "=" + adBundle.get(key)+"&";
                    }
                    try {
                        if (ad_cust_params.length() > 0 && ad_cust_params.charAt(ad_cust_params.length() - 1) == '&') {
                            ad_cust_params = ad_cust_params.substring(0, ad_cust_params.length() - 1);
                        }
                    } catch (Exception ee) {
                    }
                    // Also kept on the fragment as a field, outside this handler.
                    LivePlayerFragment.this.ad_cust_params = ad_cust_params;
                    String ad_tag = "" ;
                    // URL-encodes the pairs as a single query value, so "adtype=video&vtype=live"
                    // becomes "&cust_params=adtype%3Dvideo%26vtype%3Dlive".
                    ad_tag += URLEncoder.encode(ad_cust_params);
                    ad_tag = "&cust_params="+ad_tag;

                    // Current time in whole seconds, used as the correlator in both ad request
                    // URLs below.
                    String cms_id = "" + Calendar.getInstance().getTimeInMillis()/1000;
                    // VAST ad request for the "stream" ad unit; ad_tag is appended to it when it
                    // is stored in the bundle.
                    String ima_args = "" +"http://pubads.g.doubleclick.net/gampad/ads?sz=480x320&iu="+getAdUnit("stream")+"&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=com.ixletor.tvbmytv&correlator="+cms_id
                            +"&ad_rule=1&cmsid=390";
                    Log.e("TAG", "video ADROW adBundle : " + ima_args+ad_tag);

                    // Ad-insert channels play the channel's own live link rather than the fetched
                    // one, and get a pre-roll tag instead of a plain ad tag.
                    if (App.me.curChannel.isEnableAdInsert()) {
                        String sent = App.me.curChannel.getLiveLink();
                        isAdInsert = true;

                        // Everything after the first "vast_url=" is dropped and replaced with a
                        // new ad request. The request URL and "&cust_params=" are encoded once;
                        // the pairs and "&adseq=" are encoded twice; the "?adseq?" marker is
                        // encoded once.
                        if (sent.contains("vast_url=")) {
                            String ad_insert_tag = "" +"http://pubads.g.doubleclick.net/gampad/ads?sz=480x320&iu="+getAdUnit("stream_ad_insert")+"&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=com.ixletor.tvbmytv&correlator="+cms_id;
                            String[] splitted = sent.split("vast_url=");
                            sent = splitted[0];
                            Log.e("TAG", "video live link : " + sent);
                            sent += "vast_url=" + URLEncoder.encode(ad_insert_tag + "&cust_params=") + URLEncoder.encode(URLEncoder.encode(ad_cust_params) + URLEncoder.encode("&adseq=") + "?adseq?");

                            Log.e("TAG", "video live link : " + sent);
                        }
                        bundle.putString("video_path", sent);
                    } else {
                        bundle.putString("video_path", link);
                    }
                    if(isAdInsert){
                        bundle.putString("preroll_ad_tag", ima_args+ad_tag);
                    }else{
                        bundle.putString("ad_tag", ima_args+ad_tag);
                    }

                    setBundle(bundle);

                    // Starts the player from the bundle set above, with plain DRM type and the
                    // ad-insert flag.
                    initPlayer(null, true, VideoPlayerFactory.DrmType.PLAIN, isAdInsert);
                }
                // Marks every LiveRow with the new channel and replaces one AdRow in the same
                // position with a banner for the new channel. If there are several AdRows, only
                // one is replaced.
                int adIdx = -1;
                for (Object obj : rows) {
                    if (obj instanceof LiveRow) {
                        ((LiveRow) obj).setSelectedChannel(App.me.curChannel);
                    }
                    if (obj instanceof AdRow) {
                        adIdx = rows.indexOf(obj);
                    }
                }
                if (adIdx != -1) {
                    rows.remove(adIdx);
                    rows.add(adIdx, new AdRow(App.me, getAdUnit("banner"),
                            getAdBundle("bn"),"1",event));
                }
                listAdapter.notifyDataSetChanged();

            }
        };

        this.getVideoPath(h, live_link);
    }

    @Override
    public void onShare() {
        super.onShare();
    }

    /**
     * Removes the failed player fragment and fetches the link again through setSelectedChannel.
     * This skips the geo and network prompts of the full selection chain.
     */
    @Override
    public void onPlayerInitErrorReload() {
        try {
            if (playerFragment != null) {
                getFragmentManager().beginTransaction().remove(playerFragment).commit();
            }
            if (App.me.curChannel != null) {
                setSelectedChannel(App.me.curChannel);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Cast, so only valid while hosted by LiveActivity.
     */
    LiveActivity getLiveActivity() {
        return (LiveActivity) getActivity();
    }
}
