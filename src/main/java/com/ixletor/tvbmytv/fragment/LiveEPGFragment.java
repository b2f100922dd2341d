/*
 * Builds the live-TV list screen, whose rows depend on orientation. In portrait, bindChannelInfo
 * lays out an ad row, a top row for the current channel and a grid of channel rows, and registers
 * each channel with a ChannelManager that polls EPG data. In landscape, bindEPGInfo shows the ad
 * and top rows followed by the current channel's remaining programmes. The manager's onEPGUpdated
 * callback feeds updateChannelEPG, which trims today's schedule to start at the current programme
 * and rebinds. Row button clicks and the top-bar listeners all route through _onRowBtnClick by an
 * "action" string: share, change_channel or epg.
 */
package com.ixletor.tvbmytv.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.EpgActivity;
import com.ixletor.tvbmytv.activity.LiveActivity;
import com.ixletor.tvbmytv.app.AdId;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.listrow.AdRow;
import com.ixletor.tvbmytv.listrow.DummyHeightRow;
import com.ixletor.tvbmytv.listrow.LiveEPGRow;
import com.ixletor.tvbmytv.listrow.LiveEPGTopRow;
import com.ixletor.tvbmytv.listrow.LiveRow;
import com.ixletor.tvbmytv.model.LiveChannel;
import com.ixletor.tvbmytv.model.LiveChannelEPG;
import com.ixletor.tvbmytv.widget.ChannelManager;
import com.ixletor.tvbmytv.widget.CustomShareDialog;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LiveEPGFragment extends TVBListFragment{
    public View layout_live_epg_top;
    public TextView top_text_title, top_text_epg;
    public ImageView top_img_share;
    /**
     * Created lazily by bindChannelInfo, so it stays null until the portrait layout has been bound
     * once; the lifecycle methods null-check it.
     */
    ChannelManager channelManager;
    /**
     * Programmes shown in the landscape list, rebuilt by updateChannelEPG from the current
     * programme onward.
     */
    ArrayList<LiveChannelEPG> liveChannelEPGs = new ArrayList<>();
    /**
     * Row passed as the source row when the sticky top bar's share and EPG views fire click
     * events.
     */
    LiveEPGTopRow liveEPGTopRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before any binding so bindChannelInfo can select the channel requested by the
        // launching intent.
        this.getLiveActivity().targetChannel = getFragmentActivity().getIntent().getStringExtra("targetId");
        // Assigned before the base onCreateView so that call sees them; initView runs after it
        // because it looks views up in rootView.
        this.layoutRes = R.layout.fragment_live_channel_list;
        this.apiPath = "";
        this.needPullToRefresh = false;
        super.onCreateView(inflater, container, savedInstanceState);
        this.initView();

        // Landscape binds the programme list right away; the portrait channel grid is not built
        // here.
        if (!App.me.isPortrait()) {
            this.bindInfo();
        }
        rootView.setBackgroundColor(App.me.getResources().getColor(R.color.main_bg));
        return this.rootView;
    }

    @Override
    public void onResume() {
        // Restarts EPG polling paired with the release in onPause; any exception from the restart
        // is swallowed so resume still reaches the base class.
        try{
            if(channelManager != null)
                channelManager.startLoop(listAdapter);
        }catch(Exception e){

        }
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //p2l, l2p, re-inflate list
        if(rows.size() > 0) {
            rows.clear();
            listAdapter.notifyDataSetChanged();

            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindInfo();
                }
            }, 100);
        }
    }

    @Override
    public void _onRowBtnClick(View v, ListRow row, Bundle bundle) {
        // The three action checks are independent ifs, so a bundle is matched against each in
        // turn.
        if (bundle.containsKey("action") && bundle.getString("action").equalsIgnoreCase("share")) {

            // analytics - button share
            TrackingManager.startTrackButton(App.curAct, "share",  "live", App.me.curChannel.getChannelString(), Common.mapChannelIdString(App.me.curChannel.getChannelString()));

            // The share link carries the channel from the current channel's ad data, while the
            // dialog text and banner come from App.
            String url = ServerLink.HOST_SHARE + "/?product=mytv&type=live&channel=" + App.me.curChannel.ad.channel;
            CustomShareDialog csd = new CustomShareDialog(getActivity(), (App.liveShareText.getText() + " # myTV #"), App.me.curChannel.banner, url);
            csd.showDialog(getActivity());
        }

        if (bundle.containsKey("action") && bundle.getString("action").equalsIgnoreCase("change_channel")) {
            // Reports the old stream as stopped before switching, then records the new target so
            // later rebinds select it.
            TrackingManager.startTrackVideo(getFragmentActivity(),"stateChange", "video", "playback", "stop");

            LiveChannel channel = (LiveChannel) bundle.getSerializable("target");
            this.getLiveActivity().targetChannel = channel.getChannelString();
            this.getLivePlayerFragment().checkAndSetSelectedChannel(channel);
            this.bindInfo();
            // Refreshes the EPG through the activity's own liveEPGFragment reference, passing this
            // fragment's channel manager.
            getLiveActivity().liveEPGFragment.updateChannelEPG(this.channelManager);
        }

        if (bundle.containsKey("action") && bundle.getString("action").equalsIgnoreCase("epg")) {
            // Flags the player fragment before leaving for the EPG screen.
            this.getLiveActivity().livePlayerFragment.toEPG = true;
            Intent intent = new Intent(getActivity(), EpgActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void _onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(layout_live_epg_top != null){
            // Index 0 is the ad row, so the sticky top bar appears once the ad has scrolled off
            // and the top row is at the top, and hides when the ad is visible again.
            if(firstVisibleItem >= 1){
                layout_live_epg_top.setVisibility(View.VISIBLE);
            }else{
                layout_live_epg_top.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPrepareParams(HashMap<String, String> params) {
        super.onPrepareParams(params);
    }

    @Override
    public void reload() {
        super.reload();
    }

    public void initView() {
        layout_live_epg_top = rootView.findViewById(R.id.layout_live_epg_top);
        top_text_title = (TextView) rootView.findViewById(R.id.top_text_title);
        top_text_epg = (TextView) rootView.findViewById(R.id.top_text_epg);
        top_img_share = (ImageView) rootView.findViewById(R.id.top_img_share);
    }

    @Override
    public void onInitRowType(ArrayList<String> arrListTypes) {
        // Registers every row type this list builds; AdRow is registered a second time under the
        // name with a "1" suffix as a separate type.
        arrListTypes.add(LiveRow.class.getSimpleName());
        arrListTypes.add(LiveEPGTopRow.class.getSimpleName());
        arrListTypes.add(AdRow.class.getSimpleName());
        arrListTypes.add(AdRow.class.getSimpleName() + "1");
        arrListTypes.add(LiveEPGRow.class.getSimpleName());
        arrListTypes.add(DummyHeightRow.class.getSimpleName());

    }

    /**
     * The response is ignored; all rows come from bindInfo.
     */
    @Override
    public void onLoadSuccess(Map json, Map meta) {
    }

    LiveActivity getLiveActivity(){
        return (LiveActivity) this.getActivity();
    }

    /**
     * Rebuilds liveChannelEPGs from the manager's entry for the current channel, then rebinds. The
     * current programme is looked up with indexOf; if that fails, it falls back to matching
     * start_timestamp. From that index to the end is copied, so with 10 programmes and the current
     * one at index 3, entries 3 to 9 are kept. If no match is found, the whole day is cloned. If
     * no channel matches, the list stays cleared.
     */
    public void updateChannelEPG(ChannelManager channelManager){
        // Refreshes the sticky top bar before the list itself.
        updateEpg();

        if(liveChannelEPGs != null)
            liveChannelEPGs.clear();

        for (LiveChannel liveChannel : channelManager.liveChannels) {
            if (!liveChannel.getChannelString().equalsIgnoreCase(App.me.curChannel.getChannelString())) {
                continue;
            }

            ArrayList<LiveChannelEPG> todayEpgs = liveChannel.todayEpgs;
            int index = todayEpgs.indexOf(liveChannel.curEPG);
            if (index <= -1) {
                for (int i = 0; i < todayEpgs.size(); i++) {
                    if (liveChannel.curEPG != null && todayEpgs.get(i) != null && todayEpgs.get(i).start_timestamp != null && todayEpgs.get(i).start_timestamp.equalsIgnoreCase(liveChannel.curEPG.start_timestamp)) {
                        index = i;
                        break;
                    }
                }
            }

            if (this.liveChannelEPGs != null) {
                this.liveChannelEPGs.clear();
            } else {
                this.liveChannelEPGs = new ArrayList<>();
            }

            if (index > -1) {
                for (int i = index; i < todayEpgs.size(); i++) {
                    this.liveChannelEPGs.add(todayEpgs.get(i));
                }
            } else {
                this.liveChannelEPGs = (ArrayList<LiveChannelEPG>) todayEpgs.clone();
            }

            // Only the first channel matching the current channel is used.
            break;
        }

        this.bindInfo();
    }

    /**
     * Fills the sticky top bar for the current channel and does nothing while there is none. Its
     * share and EPG views send the same bundles a row would, so _onRowBtnClick handles them.
     */
    void updateEpg(){
        if(App.me.curChannel != null) {
            this.top_text_title.setText(App.me.curChannel.title.getTitle());
            this.top_img_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "share");
                    event.onRowBtnClick(v, liveEPGTopRow, bundle);
                }
            });

            // The EPG link shows only when the channel has programmes for today.
            if (App.me.curChannel.todayEpgs != null && App.me.curChannel.todayEpgs.size() != 0) {
                this.top_text_epg.setVisibility(View.VISIBLE);
            } else {
                this.top_text_epg.setVisibility(View.GONE);
            }
            this.top_text_epg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.redso.androidbase.util.Common.e("[LiveEpgTopRow] top_text_epg setOnClickListener");
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "epg");
                    event.onRowBtnClick(v, liveEPGTopRow, bundle);
                }
            });
        }
    }

    /**
     * Falls back to the activity's first channel while no current channel is set; otherwise passes
     * the current channel, which may be null.
     */
    void bindInfo(){
        if(App.me.curChannel == null && this.getLiveActivity().liveChannels != null && this.getLiveActivity().liveChannels.size() > 0) {
            this.bindInfo(this.getLiveActivity().liveChannels.get(0));
        }else {
            this.bindInfo(App.me.curChannel);
        }
    }

    /**
     * Picks the layout from the current orientation, not from the orientation when the fragment
     * was created.
     */
    void bindInfo(LiveChannel curChannel){
        com.redso.androidbase.util.Common.e("[LiveEPGFragment] bindInfo");
        if(App.me.isPortrait()){
            this.bindChannelInfo(curChannel);
        }else{
            this.bindEPGInfo(curChannel);
        }

    }

    /**
     * Ad row first and top row second, which is the order _onScroll's index check relies on. A
     * null EPG list leaves only those two rows.
     */
    void bindEPGInfo(LiveChannel curChannel){
        rows.clear();

        AdRow row;
        row = new AdRow(App.me, this.getAdUnit("banner"), this.getADBundle("bn"), "1", event);
        // In landscape the ad is capped to the player's share of the screen, e.g. 0.6 of a 1920 px
        // width gives 1152 px; otherwise it gets the full width.
        if(!App.me.isPortrait())
            row.setAdMaxWidth((int) (App.screenWidth() * App.playerSizePerScreen));
        else
            row.setAdMaxWidth(App.screenWidth());
        rows.add(row);

        //top selection
        liveEPGTopRow = new LiveEPGTopRow(App.me, curChannel, event);
        rows.add(liveEPGTopRow);

        //epgs
        if(liveChannelEPGs == null) {
            listAdapter.notifyDataSetChanged();
        } else {
            for (LiveChannelEPG epg : liveChannelEPGs) {
                rows.add(new LiveEPGRow(App.me, epg, event));
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    void bindChannelInfo(LiveChannel curChannel){
        // The manager is built once and reused on later binds; its callback rebuilds the EPG list
        // whenever it reports new data.
        if (this.channelManager == null) {
            channelManager = new ChannelManager(stm, listAdapter, new ChannelManager.ChannelManagerCallback() {
                @Override
                public void onEPGUpdated() {
                    updateChannelEPG(channelManager);
                }
            });
        }

        rows.clear();

        // With no channels loaded the list is emptied and no rows, not even the ad, are shown.
        if(this.getLiveActivity().liveChannels == null || this.getLiveActivity().liveChannels.size() == 0) {
            listAdapter.notifyDataSetChanged();
            return;
        }

        AdRow row;
        row = new AdRow(App.me, this.getAdUnit("banner"), this.getADBundle("bn"), "1", event);
        if(!App.me.isPortrait())
            row.setAdMaxWidth((int) (App.screenWidth() * App.playerSizePerScreen));
        else
            row.setAdMaxWidth(App.screenWidth());
        rows.add(row);

        this.liveEPGTopRow = new LiveEPGTopRow(App.me, curChannel, event);
        rows.add(this.liveEPGTopRow);

        boolean foundSetChannel = false;
        // Every channel matching the target is selected with no break, so the last match wins.
        if(this.getLiveActivity().targetChannel != null) {
            for (LiveChannel liveChannel : this.getLiveActivity().liveChannels) {
                if (liveChannel.matchChannelString(this.getLiveActivity().targetChannel)) {
                    this.getLivePlayerFragment().checkAndSetSelectedChannel(liveChannel);
                    foundSetChannel = true;
                }
            }
        }

        // Without a target match the current channel is reselected and becomes the target; failing
        // that, the first channel is selected but the target is not updated.
        if(!foundSetChannel) {
            if (App.me.curChannel != null) {
                this.getLivePlayerFragment().checkAndSetSelectedChannel(App.me.curChannel);
                this.getLiveActivity().targetChannel = App.me.curChannel.getChannelString();
            } else if(this.getLiveActivity().liveChannels != null && this.getLiveActivity().liveChannels.size() > 0){
                this.getLivePlayerFragment().checkAndSetSelectedChannel(this.getLiveActivity().liveChannels.get(0));
            }
        }

        // Packs channels into LiveRows of getNumOfRow() each. With 3 per row and 7 channels, two
        // full rows are added inside the loop and the leftover single channel is added after it.
        // Every channel is also registered with the manager for EPG polling.
        ArrayList<LiveChannel> liveChannelRows = new ArrayList<>();
        for (LiveChannel liveChannel : this.getLiveActivity().liveChannels) {
            if (this.channelManager != null) {
                this.channelManager.addChannel(liveChannel, listAdapter);
            }

            if (liveChannelRows.size() < LiveRow.getNumOfRow()) {
                liveChannelRows.add(liveChannel);
            }
            if (liveChannelRows.size() >= LiveRow.getNumOfRow()) {
                LiveRow channelsRow = new LiveRow(App.me, this.channelManager, liveChannelRows, event);
                if (App.me.curChannel != null) {
                    channelsRow.setSelectedChannel(App.me.curChannel);
                }
                rows.add(channelsRow);
                liveChannelRows = new ArrayList<>();
            }
        }

        if (liveChannelRows.size() > 0) {
            LiveRow channelsRow = new LiveRow(App.me, this.channelManager, liveChannelRows, event);
            if (App.me.curChannel != null) {
                channelsRow.setSelectedChannel(App.me.curChannel);
            }
            rows.add(channelsRow);
        }

        //start loop in manager to request epg for channels
        if (this.channelManager != null) {
            this.channelManager.startLoop(listAdapter);
        }

        // Trailing 40 dp spacer at the bottom of the list.
        rows.add(new DummyHeightRow(App.me, "", App.dpToPx(40)));
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public String getAdUnit(String type) {
        // Returns an empty unit when no channel is current or the type is neither banner nor
        // stream.
        String adUnit = "";

        if (App.me.curChannel == null)
            return adUnit;

        if (type.equals("banner")) {
            // For channel string "abc" this gives BANNER_ADID + "/live_abc/bn"; the stream unit
            // omits the "/bn" suffix.
            adUnit = AdId.BANNER_ADID + "/live_" + App.me.curChannel.getChannelString() + "/bn";
        }
        else if (type.equals("stream")) {
            adUnit = AdId.BANNER_ADID + "/live_" + App.me.curChannel.getChannelString();
        }

        return adUnit;
    }

    /**
     * Returns an empty bundle when no channel is current. Otherwise it fills in ad type, the fixed
     * "live" video type and the channel string, then lets AdRow add its defaults for that ad type.
     */
    public Bundle getADBundle(String adType) {
        Bundle bundle = new Bundle();

        if (App.me.curChannel == null)
            return bundle;

        bundle.putString("adtype", adType);
        bundle.putString("vtype", "live");
        if (App.me.curChannel != null) {
            bundle.putString("channel", App.me.curChannel.getChannelString());
        }
        AdRow.addDefaultBundle(bundle, adType);

        return bundle;
    }


    /**
     * Reads the player fragment from the hosting LiveActivity, so it is only valid while attached
     * to that activity.
     */
    LivePlayerFragment getLivePlayerFragment(){
        return this.getLiveActivity().livePlayerFragment;
    }
}
