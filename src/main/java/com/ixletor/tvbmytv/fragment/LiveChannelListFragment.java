/*
 * Shows the live channel grid beside the player in LiveActivity and keeps the channel list on the
 * activity, so it outlives rebuilds of this fragment. Channels come either from that cached list
 * or from a GET_EPG_CHANNEL request, whose content field is parsed in onLoadSuccess. bindInfo then
 * picks the selected channel, splits the channels into LiveRow rows and registers each channel
 * with ChannelManager. The manager's loop is started in onResume and after every rebuild, and
 * released in onPause. Its EPG callback updates the activity's EPG fragment.
 */
package com.ixletor.tvbmytv.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.LiveActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.listrow.DummyHeightRow;
import com.ixletor.tvbmytv.listrow.LiveEPGTopRow;
import com.ixletor.tvbmytv.listrow.LiveRow;
import com.ixletor.tvbmytv.model.LiveChannel;
import com.ixletor.tvbmytv.widget.ChannelManager;
import com.ixletor.tvbmytv.widget.TrackingManager;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LiveChannelListFragment extends TVBListFragment {
	// live epg top
	public View layout_live_epg_top;
	public TextView top_text_title;
	public TextView top_text_epg;
	public ImageView top_img_share;
	ChannelManager channelManager;
	LiveEPGTopRow liveEPGTopRow;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The target id from the launching intent is stored on the activity before any binding, so
		// bindInfo tries that channel first when it picks the selection.
		getLiveActivity().targetChannel = getFragmentActivity().getIntent().getStringExtra("targetId");
		
		// These superclass fields are set before super.onCreateView, so that call sees this
		// layout, endpoint and list behaviour.
		layoutRes = R.layout.fragment_live_channel_list;
		apiPath = ServerLink.GET_EPG_CHANNEL;
		isListReuse = false;
		needPullToRefresh = false;
		super.onCreateView(inflater, container, savedInstanceState);

		// The manager is created only once per fragment instance. Its callback hands the manager
		// to the EPG fragment whenever it reports updated EPG data.
		if (channelManager == null) {
			channelManager = new ChannelManager(stm, listAdapter, new ChannelManager.ChannelManagerCallback() {
				public void onEPGUpdated() {
					getLiveActivity().liveEPGFragment.updateChannelEPG(channelManager);
				}
			});
		}

		// Channels already held by the activity are bound at once; otherwise reload requests them
		// and onLoadSuccess binds them.
		if (getLiveActivity().liveChannels != null && getLiveActivity().liveChannels.size() > 0) {
			initView();
			bindInfo();
		} else {
			initView();
			reload();
		}

		rootView.setBackgroundColor(Color.BLACK);

		// The top EPG bar is used only in portrait, so landscape hides it straight away.
		if (!App.me.isPortrait()) {
			layout_live_epg_top.setVisibility(View.GONE);
		}

		return rootView;
	}

	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// After a configuration change the rows are emptied and the adapter notified, then
		// bindInfo runs 100 ms later. The rebuild recomputes each row's max width from
		// App.screenWidth(). Nothing is rebuilt if no rows existed yet.
		if (rows.size() > 0) {
			rows.clear();
			listAdapter.notifyDataSetChanged();
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					bindInfo();
				}
			}, 100);
		}

		if (!App.me.isPortrait() && layout_live_epg_top != null)
			layout_live_epg_top.setVisibility(View.GONE);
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
	public void onResume() {
		try {
			// Restarts the loop that onPause released; any exception thrown here is ignored, so
			// super.onResume still runs.
			if (channelManager != null) {
				channelManager.startLoop(listAdapter);
			}
		} catch (Exception e) {

		}
		super.onResume();

	}

	@Override
	public void onPause() {
		// Pairs with startLoop in onResume.
		if (channelManager != null) {
			channelManager.release();
		}
		super.onPause();
	}

	LiveActivity getLiveActivity() {
		return (LiveActivity) getActivity();
	}

	LivePlayerFragment getLivePlayerFragment() {
		return getLiveActivity().livePlayerFragment;
	}

	@Override
	public void onInitRowType(ArrayList<String> rowTypes) {
		// These must cover every row class that bindInfo adds: LiveRow and the trailing
		// DummyHeightRow.
		rowTypes.add(LiveRow.class.getSimpleName());
		rowTypes.add(DummyHeightRow.class.getSimpleName());
	}

	@Override
	public void onLoadSuccess(Map json, Map meta) {

		 Gson gson = new Gson();
		 // The content field is serialized back to JSON and parsed as a LiveChannel list,
		 // replacing the activity's cached channels.
		 String objsJson = gson.toJson(json.get("content"));
		 getLiveActivity().liveChannels = gson.fromJson(objsJson, new
		 TypeToken<ArrayList<LiveChannel>>() {}.getType());

		bindInfo();

		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void _onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (layout_live_epg_top != null) {
			if (!App.me.isPortrait()) {
				layout_live_epg_top.setVisibility(View.GONE);
			} else {
				// In portrait the top bar appears once the first visible position is 1 or more,
				// meaning the first row has scrolled off, and hides again at position 0.
				if (firstVisibleItem >= 1) {
					if (App.me.isPortrait())
						layout_live_epg_top.setVisibility(View.VISIBLE);
				} else {
					if (App.me.isPortrait())
						layout_live_epg_top.setVisibility(View.GONE);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	void bindInfo() {
		// The EPG fragment is rebound together with the list only in portrait.
		if (App.me.isPortrait()) {
			getLiveActivity().liveEPGFragment.bindInfo();
		}

		rows.clear();

		// With no channel list the rows stay empty and no channel is selected.
		if (getLiveActivity().liveChannels == null) {
			listAdapter.notifyDataSetChanged();
			return;
		}

		boolean foundSelectedChannel = false;
		// Every channel that matches targetChannel is passed to the player fragment, because the
		// loop does not stop at the first match.
		if (getLiveActivity().targetChannel != null) {

			for (LiveChannel channel : getLiveActivity().liveChannels) {
				if (channel.matchChannelString(getLiveActivity().targetChannel)) {
					getLivePlayerFragment().checkAndSetSelectedChannel(channel);
					foundSelectedChannel = true;
				}
			}
		}

		// Fallback order: the app's current channel, which also becomes the new target, and then
		// the first channel in the list.
		if (!foundSelectedChannel) {

			if (App.me.curChannel != null) {
				getLivePlayerFragment().checkAndSetSelectedChannel(App.me.curChannel);

				getLiveActivity().targetChannel = App.me.curChannel.getChannelString();
			} else if (getLiveActivity().liveChannels != null && getLiveActivity().liveChannels.size() > 0) {

				getLivePlayerFragment().checkAndSetSelectedChannel(getLiveActivity().liveChannels.get(0));
			}
		}

		// group channels into rows of LiveRow.getNumOfRow() items each
		ArrayList<LiveChannel> morerows = new ArrayList<LiveChannel>();
		for (LiveChannel liveChannel : getLiveActivity().liveChannels) {
			// Every channel is added. When the buffer reaches getNumOfRow() it becomes a row and a
			// new buffer starts. With 3 per row and 7 channels this gives rows of 3 and 3 here,
			// and a final row of 1 from the leftover check below.
			if (morerows.size() < LiveRow.getNumOfRow()) {
				morerows.add(liveChannel);
			}

			if (morerows.size() >= LiveRow.getNumOfRow()) {
				LiveRow liveRow = new LiveRow(App.me, channelManager, morerows, event);

				if (App.me.curChannel != null) {
					liveRow.setSelectedChannel(App.me.curChannel);
				}

				// The row width is the share of the screen left beside the player. With a 1080 px
				// screen and playerSizePerScreen of 0.6, (int)(1080 * 0.4) = 432.
				liveRow.setMaxWidth((int) (App.screenWidth() * (1 - App.playerSizePerScreen)));
				rows.add(liveRow);

				for (LiveChannel rowChannel : morerows) {
					if (channelManager != null) {
						// Channels are registered with the manager as their row is built, so its
						// loop covers each channel shown.
						channelManager.addChannel(rowChannel, listAdapter);
					}
				}

				morerows = new ArrayList<LiveChannel>();
			}
		}
		// Leftover channels, fewer than a full row, form one last shorter row.
		if (morerows.size() > 0) {
			LiveRow liveRow = new LiveRow(App.me, channelManager, morerows, event);
			if (App.me.curChannel != null) {
				liveRow.setSelectedChannel(App.me.curChannel);
			}

			liveRow.setMaxWidth((int) (App.screenWidth() * (1 - App.playerSizePerScreen)));
			rows.add(liveRow);

			for (LiveChannel liveChannel : morerows) {
				if (channelManager != null) {
					channelManager.addChannel(liveChannel, listAdapter);
				}
			}

		}

		// A blank row 60 dp high ends the list.
		rows.add(new DummyHeightRow(App.me, "", App.dpToPx(60)));

		listAdapter.notifyDataSetChanged();

		if (channelManager != null) {
			// The loop is started after every rebuild, not only in onResume.
			channelManager.startLoop(listAdapter);
		}

	}

	@Override
	public String getAdUnit(String pageId) {
		// No ad unit and no ad parameters are supplied for this page.
		return "";
	}

	public Bundle getADBundle(String adUnit) {
		return new Bundle();
	}

	@Override
	public void _onRowBtnClick(View view, ListRow row, Bundle bundleParams) {
		
		
		// Only the change_channel action is handled; any other row button event is ignored. A
		// playback stop is tracked before the switch.
		if (bundleParams.containsKey("action") && bundleParams.getString("action").equalsIgnoreCase("change_channel")) {
			TrackingManager.startTrackVideo(getFragmentActivity(), "stateChange", "video", "playback", "stop");
			
			LiveChannel liveChannel = (LiveChannel) bundleParams.getSerializable("target");
			
			getLiveActivity().targetChannel = liveChannel.getChannelString();
			getLivePlayerFragment().checkAndSetSelectedChannel(liveChannel);
			
			// bindInfo rebuilds the rows and finds the new selection through targetChannel. After
			// that, the EPG fragment is refreshed from the manager.
			bindInfo();
			getLiveActivity().liveEPGFragment.updateChannelEPG(channelManager);

		}
	}

}
