/*
 * Shows live TV: it loads the channel list from the GET_EPG_CHANNEL path and builds one list row
 * per channel, with a spacer and a banner ad after the first row. It plays the selected channel in
 * the inherited player. Each selection, at load time or from a row button, runs a chain: the
 * geo-block check, then the Wi-Fi-only setting, then the mobile-data warning, then
 * setSelectedChannel, which builds the player bundle with its video ad tag and starts playback.
 * curChannel, mirrored into App.me.curChannel, is the shared state that the ad units, ad bundle,
 * share button and row highlighting read. ChannelManager loops between resume and pause.
 */
package com.ixletor.tvbmytv.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.HomeActivity;
import com.ixletor.tvbmytv.activity.TVBPlayerActivity;
import com.ixletor.tvbmytv.app.AdId;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.listrow.AdRow;
import com.ixletor.tvbmytv.listrow.DummyHeightRow;
import com.ixletor.tvbmytv.listrow.LiveRow;
import com.ixletor.tvbmytv.model.LiveChannel;
import com.ixletor.tvbmytv.widget.ChannelManager;
import com.ixletor.tvbmytv.widget.CustomShareDialog;
import com.ixletor.tvbmytv.widget.HomeShortcutManager;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.redso.androidbase.widget.list.ListRow;
import com.cydara.media.fragment.VideoPlayerFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LiveFragment extends TVBPlayerFragment {
    /**
     * Channels parsed from the last successful load; null until onLoadSuccess runs.
     */
    ArrayList<LiveChannel> liveChannels;
    /**
     * Channel currently selected; set at once by checkAndSetSelectedChannel, before the geo check
     * answers.
     */
    LiveChannel curChannel;
    /**
     * Channel string to preselect, first from the "targetId" intent extra, later overwritten with
     * the app-wide current channel when no match is found.
     */
    String targetChannel;
    ChannelManager channelManager;
    public HomeShortcutManager homeShortcutManager;
    // the older player choice (VisualOn or Octoshape); the player factory now decides
    boolean isVO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These fields are assigned before super.onCreateView so the superclass call sees the
        // layout, API path and list settings.
        targetChannel = getFragmentActivity().getIntent().getStringExtra("targetId");
        layoutRes = R.layout.fragment_live;
        apiPath = ServerLink.GET_EPG_CHANNEL;
        isListReuse = false;
        needPullToRefresh = false;
        super.onCreateView(inflater, container, savedInstanceState);
        // Created after super.onCreateView because it needs stm and listAdapter from the
        // superclass.
        channelManager = new ChannelManager(stm, listAdapter, null);
        ((TVBPlayerActivity)getFragmentActivity()).setPlayerFragment(this);
        homeShortcutManager = new HomeShortcutManager(getFragmentActivity(), rootView, 2);
        initView();
        setTitle(getString(R.string.TXT_MENU_Live));
        setRight(R.drawable.btn_title_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is silently skipped until a channel with a banner is selected.
                if(curChannel!=null&&curChannel.banner!=null) {
                    TrackingManager.startTrackButton(App.curAct, "share", "live", curChannel.getChannelString(), Common.mapChannelIdString(curChannel.getChannelString()));
                    // The share link carries the channel id from curChannel.ad, not the channel
                    // string used for tracking.
                    String shareUrl = ServerLink.HOST_SHARE
                            + "/?product=mytv&type=live&channel=" + curChannel.ad.channel;
                    CustomShareDialog dialog = new CustomShareDialog(getActivity(), App.liveShareText.getText() + " # myTV #", curChannel.banner, shareUrl);
                    dialog.showDialog(getActivity());
                }
            }
        });
        reload();
        // The survey is loaded whatever message the callback receives.
        App.me.getSurvey(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                App.me.loadSurvey(getActivity());
            }
        });
        return rootView;
    }

    @Override
    public void onPrepareParams(HashMap<String, String> params) {
        super.onPrepareParams(params);
    }

    @Override
    public void reload() {
        Log.e("","liveChannels reload");
        super.reload();
    }
    public void initView() {

    }

    @Override
    public void onResume() {
        try {
            if (channelManager != null) {
                channelManager.startLoop(listAdapter);
            }

            if (getFragmentActivity().isFromBg) {
                TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "start");
            }
        }
        catch(Exception ex){}

        super.onResume();
    }

    @Override
    public void onPause() {
        if (channelManager != null) {
            channelManager.release();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "stop");
        super.onStop();
    }

    @Override
    public void onInitRowType (ArrayList<String> list) {
        list.add(AdRow.class.getSimpleName());
        list.add(AdRow.class.getSimpleName()+"1");
        list.add(AdRow.class.getSimpleName()+"2");
        list.add(AdRow.class.getSimpleName()+"3");
        list.add(LiveRow.class.getSimpleName());
        list.add(DummyHeightRow.class.getSimpleName());
    }

    @Override
    public void onLoadSuccess(Map json, Map meta) {
        // Round-trips the "content" value through Gson, turning the generic map or list structure
        // into typed LiveChannel objects.
        String objsJson = new Gson().toJson(json.get("content"));
        liveChannels = new Gson().fromJson(objsJson, new TypeToken<ArrayList<LiveChannel>>() {
        }.getType());
        bindInfo();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Picks the starting channel, then appends the rows and registers each channel with
     * ChannelManager before restarting its loop.
     */
    void bindInfo() {
        if(liveChannels == null){
            listAdapter.notifyDataSetChanged();
        }
        else{
            //init channel row
            boolean isMatchTargeetChannel = false;
            if(targetChannel!=null){
                // The loop does not stop at the first match, so if several channels match, each is
                // selected in turn and the last one wins.
                for(LiveChannel channel:liveChannels){
                    if(channel.matchChannelString(targetChannel)){
                        checkAndSetSelectedChannel(channel);
                        isMatchTargeetChannel = true;
                    }
                }
            }
            // Fallback order: the app-wide current channel, then the first channel in the list;
            // with an empty list and no app-wide channel nothing is selected.
            if(isMatchTargeetChannel ==false) {
                if (App.me.curChannel != null) {
                    checkAndSetSelectedChannel(App.me.curChannel);
                    targetChannel = App.me.curChannel.getChannelString();
                    Log.e("", "targetChannel" + targetChannel);
                } else {
                    if (liveChannels != null && liveChannels.size() > 0)
                        checkAndSetSelectedChannel(liveChannels.get(0));
                }
            }
            for (LiveChannel liveChannel : liveChannels) {
                // Before the second channel a spacer and a banner ad are inserted, so three
                // channels give rows Live0, spacer, ad, Live1, Live2; with a single channel no ad
                // row is added.
                if(liveChannels.indexOf(liveChannel)==1){
                    rows.add(new DummyHeightRow(App.me, "", App.dpToPx(8)));
                    // getAdUnit reads curChannel, which the selection above has already set
                    // synchronously.
                    rows.add(new AdRow(App.me, getAdUnit("banner"), getAdBundle("bn"), "1", event));
                }
                // Each LiveRow holds a one-element list with its own channel.
                ListRow row = new LiveRow(App.me, channelManager, new ArrayList<LiveChannel>(Collections.singletonList(liveChannel)), event);
                if(curChannel!=null)
                    ((LiveRow) row).setSelectedChannel(curChannel);
                rows.add(row);
                if(channelManager!=null)
                    channelManager.addChannel(liveChannel, listAdapter);
            }
            listAdapter.notifyDataSetChanged();
            if(channelManager!=null)
                channelManager.startLoop(listAdapter);
        }
    }

    @Override
    public String getAdUnit(String type){
        String result="";
        if(type.equals("banner")){
            result = AdId.BANNER_ADID+"/live_"+curChannel.getChannelString()+"/bn";
        }
        else if(type.equals("stream")) {
            result = AdId.BANNER_ADID + "/live_" + curChannel.getChannelString();
        }
        return result;
    }


    /**
     * Targeting values for an ad request: the ad type, "live", the current channel string when one
     * is selected, then AdRow's defaults.
     */
    public Bundle getAdBundle(String type){
        Bundle bundle = new Bundle();
        bundle.putString("adtype", type);
        bundle.putString("vtype", "live");
        if(curChannel!=null){
            bundle.putString("channel",curChannel.getChannelString());
        }
        AdRow.addDefaultBundle(bundle, type);
        return bundle;
    }

    @Override
    public void _onRowBtnClick(View view, ListRow row, Bundle bundle) {
        // Only the "change_channel" action is handled; stop is tracked for the old stream before
        // the row's target channel is selected.
        if(bundle.containsKey("action")&&bundle.getString("action").equalsIgnoreCase("change_channel")) {
            TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "stop");
            LiveChannel curChannel = (LiveChannel) bundle.getSerializable("target");
            checkAndSetSelectedChannel(curChannel);
        }
    }

    /**
     * Start of the selection chain; both the app-wide and local current channel are set before the
     * asynchronous geo check, so they change even if the check then fails.
     */
    public void checkAndSetSelectedChannel(final LiveChannel channel){
        App.me.curChannel = channel;
        curChannel = channel;
        App.me.checkGeoBlock(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 0 means playback may continue to the Wi-Fi check; any other value shows
                // a non-cancelable dialog whose only button leaves this screen.
                if (msg.what == 0) {
                    selectChannelCheckWifi(channel);
                } else {
                    new AlertDialog.Builder(getFragmentActivity())
                            .setTitle("").setCancelable(false)
                            .setMessage(getString(R.string.TXT_MSG_Geo_Checking_Fail))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Inside HomeActivity only the fragment is switched; otherwise
                                    // HomeActivity is started and this activity finishes, and
                                    // isQuit is set first when it is the task root.
                                    if(getFragmentActivity() instanceof HomeActivity){
                                        ((HomeActivity)getFragmentActivity()).changeFragment(5);
                                    }
                                    else {
                                        Intent intent = new Intent(getFragmentActivity(), HomeActivity.class);
                                        intent.putExtra("isWatchResumeShow", true);
                                        intent.putExtra("mode", 0);
                                        startActivity(intent);
                                        if( getFragmentActivity().isTaskRoot()) {
                                            getFragmentActivity().isQuit = true;
                                        }
                                        getFragmentActivity().finish();
                                    }
                                }
                            }).show();
                }
            }
        });
    }

    @Override
    public void onNetworkStatusChanged(){
        // Runs the same Wi-Fi-only test as selectChannelCheckWifi, but stops the running player
        // before asking.
        if(App.me.videoConfig.isWifiOnly && App.me.getNetworkType().equalsIgnoreCase("mobile")){
            if(playerFragment!=null) playerFragment.forceStop();
            Common.showYesNoDialog(getActivity(), getString(R.string.TXT_MSG_Wifi_Only), getString(R.string.TXT_OK),
                    getString(R.string.TXT_MENU_Setting), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // On message 1 the current channel is replayed with the mobile-data warning
                    // still checked, and the Wi-Fi-only setting is turned off and saved; any other
                    // message leaves the screen.
                    if(msg.what ==1){
                        selectChannelCheckMobileMsg(curChannel, true);
                        App.me.videoConfig.isWifiOnly=false;
                        App.me.saveVideoConfig();
                    }
                    else{
                        if(getFragmentActivity() instanceof HomeActivity){
                            ((HomeActivity)getFragmentActivity()).changeFragment(5);
                        }
                        else {
                            Intent intent = new Intent(getFragmentActivity(), HomeActivity.class);
                            intent.putExtra("isWatchResumeShow", true);
                            intent.putExtra("mode", 5);
                            startActivity(intent);
                            if(getFragmentActivity().isTaskRoot()) {
                                getFragmentActivity().isQuit = true;
                            }
                            getFragmentActivity().finish();
                        }
                    }
                }
            });
        }


    }

    public void selectChannelCheckWifi(final LiveChannel channel){
        // Second step of the chain: on mobile data with Wi-Fi-only set, a dialog decides whether
        // to continue; otherwise it goes straight to the mobile-data warning step.
        if(App.me.videoConfig.isWifiOnly && App.me.getNetworkType().equalsIgnoreCase("mobile")){
            Common.showYesNoDialog(getActivity(), getString(R.string.TXT_MSG_Wifi_Only), getString(R.string.TXT_OK),
                    getString(R.string.TXT_MENU_Setting), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Message 1 turns Wi-Fi-only off and continues with needCheck false, so the
                    // mobile-data warning is not shown on top of this dialog.
                    if(msg.what ==1){
                        App.me.videoConfig.isWifiOnly=false;
                        App.me.saveVideoConfig();
                        selectChannelCheckMobileMsg(channel, false);
                    }
                    else{
                        if(getFragmentActivity() instanceof HomeActivity){
                            ((HomeActivity)getFragmentActivity()).changeFragment(5);
                        }
                        else {
                            Intent intent = new Intent(getFragmentActivity(), HomeActivity.class);
                            intent.putExtra("isWatchResumeShow", true);
                            intent.putExtra("mode", 5);
                            startActivity(intent);
                            if(getFragmentActivity().isTaskRoot()) {
                                getFragmentActivity().isQuit = true;
                            }
                            getFragmentActivity().finish();
                        }
                    }
                }
            });
        }
        else{
            selectChannelCheckMobileMsg(channel, true);
        }
    }

    /**
     * Third step: the mobile-data warning appears only when needCheck is true, the network is
     * mobile and the warning is enabled; otherwise the channel plays directly.
     */
    public void selectChannelCheckMobileMsg(final LiveChannel channel, boolean needCheck){
        if(needCheck && App.me.getNetworkType().equalsIgnoreCase("mobile") && App.me.videoConfig.isNeedMobileUsageMsg){
            Common.showYesNoNeutralDialog(getActivity(), getString(R.string.TXT_MSG_Mobile_Msg), getString(R.string.TXT_OK),
                    getString(R.string.TXT_Cancel), getString(R.string.TXT_OK_Dont_Show), new Handler() {
                @Override
                  public void handleMessage(Message msg) {
                      // Message 0 keeps the warning enabled and plays, 1 finishes the activity
                      // without playing, and 2 disables the warning and plays.
                      if(msg.what ==0){
                          App.me.videoConfig.isNeedMobileUsageMsg=true;
                          App.me.saveVideoConfig();
                          setSelectedChannel(channel);
                      }
                      else if(msg.what ==1){
                          getFragmentActivity().finish();
                      }
                      else if(msg.what ==2){
                          App.me.videoConfig.isNeedMobileUsageMsg =false;
                          App.me.saveVideoConfig();
                          setSelectedChannel(channel);
                      }

                    }
            });
        }
        else setSelectedChannel(channel);
    }

    public void setSelectedChannel(LiveChannel channel){
        // Tracking errors, such as a channel without ad data, are swallowed so the switch still
        // happens.
        try{
            TrackingManager.startTrackPV(getFragmentActivity(), "live", "live", channel.ad.channel, null, null, null, null, null, null, null, null, null, null, null, null);
        }
        catch(Exception ex){}

        setTitle(channel.title.getTitle());

        String link=channel.getLiveLink();
        Log.e("", "link" + link);
        // With an empty live link the player is not started, but the title, row selection and
        // banner ad below are still updated.
        if(!link.equalsIgnoreCase("")) {
            TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "start");
            mStrVideoPath = link;
            Log.e("","Live Tag update"+link);

            Bundle bundle = new Bundle();
            bundle.putString("video_path", link);
            bundle.putBoolean("is_live", true);
            bundle.putBoolean("is_drm", false);
            bundle.putBoolean("is_from_explicit", false);
            bundle.putBoolean("is_from_push", false);
            bundle.putBoolean("software_decode", !App.me.videoConfig.isHardWareDecode);

            Bundle adBundle = getAdBundle("video");
            adBundle = AdRow.addDefaultBundle(adBundle, "video");
            String cust_params = "";
            // Joins the ad bundle as key=value pairs in the bundle's key order, e.g.
            // "adtype=video&vtype=live&", and the trailing "&" is then removed.
            for (String key : adBundle.keySet()) {
                cust_params = cust_params + key + "=" + adBundle.get(key) + "&";
            }
            try {
                if(cust_params.length()>0&&cust_params.charAt(cust_params.length()-1)=='&'){
                    cust_params = cust_params.substring(0, cust_params.length() - 1);
                }
            }
            catch (Exception ex){

            }
            // The joined string is kept unencoded in ad_cust_params; only the copy in the ad tag
            // is URL-encoded, e.g. "adtype%3Dvideo%26vtype%3Dlive".
            ad_cust_params = cust_params;

            cust_params = URLEncoder.encode(cust_params);
            cust_params ="&cust_params=" + cust_params;
            // The correlator is the current time in whole seconds since the epoch.
            String corr = "" + Calendar.getInstance().getTimeInMillis()/1000l;
            String strStreamTag = "http://pubads.g.doubleclick.net/gampad/ads?sz=480x320" +
                    "&iu=" + getAdUnit("stream")+
                    "&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2" +
                    "&unviewed_position_start=1"+
                    "&url=com.ixletor.tvbmytv"+
                    "&correlator="+corr+"&ad_rule=1&cmsid=390";
            Log.e("TAG", "video ADROW adBundle : "+strStreamTag+cust_params);
            bundle.putString("ad_tag",strStreamTag+cust_params);

            // isVO is true for any link that does not contain "octoshape".
            if(link.contains("octoshape")){
                isVO = false;
            }
            else{
                isVO = true;
            }

            // The bundle must be set before initPlayer so the player reads this link and ad tag.
            setBundle(bundle);
            initPlayer(null, true, VideoPlayerFactory.DrmType.PLAIN, false);
        }
        int adRowPos = -1;
        // adRowPos ends as the position of the last AdRow in rows; that row is replaced so the
        // banner's ad unit and targeting follow the new channel.
        for(ListRow r: rows){
            if(r instanceof LiveRow)
                ((LiveRow)r).setSelectedChannel(curChannel);
            if(r instanceof AdRow) adRowPos = rows.indexOf(r);
        }
        if(adRowPos!=-1) {
            rows.remove(adRowPos);
            rows.add(adRowPos, new AdRow(App.me, getAdUnit("banner"), getAdBundle("bn"), "1", event));
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onShare() {
        super.onShare();
    }

    @Override
    public void onPlayerInitErrorReload(){
        try{
            if(playerFragment!=null) {
                getFragmentManager().beginTransaction().remove(playerFragment).commit();
            }
            if(curChannel!=null)
                setSelectedChannel(curChannel);
        }
        catch (Exception ex){
        }
    }
}
