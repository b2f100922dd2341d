package com.ixletor.tvbmytv.widget;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.model.LiveChannel;
import com.ixletor.tvbmytv.model.LiveChannelEPG;
import com.ixletor.tvbmytv.network.TVBServerTaskListener;
import com.redso.androidbase.util.network.ServerTaskManager;
import com.redso.androidbase.widget.list.ListRowAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the live channels' EPG up to date: while the loop runs it fetches today's schedule of every
 * added channel (ServerLink.GET_EPG) at once and then every POLL_INTERVAL, fills each channel's
 * todayEpgs and curEPG (the programme on air), refreshes the list and tells the callback.
 */
public class ChannelManager {

	public interface ChannelManagerCallback {
		void onEPGUpdated();
	}

	static final long POLL_INTERVAL = 60 * 1000;

	public ArrayList<LiveChannel> liveChannels = new ArrayList<LiveChannel>();
	ServerTaskManager stm;
	ListRowAdapter listAdapter;
	ChannelManagerCallback callback;
	Handler handler = new Handler(Looper.getMainLooper());
	boolean isLooping = false;

	public ChannelManager(ServerTaskManager stm, ListRowAdapter listAdapter, ChannelManagerCallback callback) {
		this.stm = stm;
		this.listAdapter = listAdapter;
		this.callback = callback;
	}

	/**
	 * Adds a channel once (by channel string); a later call with a new object for the same channel
	 * takes its place and keeps the EPG already fetched. A new channel is fetched at once when the
	 * loop is running.
	 */
	public void addChannel(LiveChannel channel, ListRowAdapter listAdapter) {
		this.listAdapter = listAdapter;
		for (int i = 0; i < liveChannels.size(); i++) {
			LiveChannel old = liveChannels.get(i);
			if (old.getChannelString().equalsIgnoreCase(channel.getChannelString())) {
				if (old != channel) {
					channel.todayEpgs = old.todayEpgs;
					channel.curEPG = old.curEPG;
					liveChannels.set(i, channel);
				}
				return;
			}
		}
		if (channel.todayEpgs == null) {
			channel.todayEpgs = new ArrayList<LiveChannelEPG>();
		}
		liveChannels.add(channel);
		if (isLooping) {
			getEpg(channel);
		}
	}

	/** Starts polling; does nothing while the loop already runs. */
	public void startLoop(ListRowAdapter listAdapter) {
		this.listAdapter = listAdapter;
		if (isLooping) {
			return;
		}
		isLooping = true;
		handler.post(loop);
	}

	/** Stops polling; answers still on their way are then ignored. */
	public void release() {
		isLooping = false;
		handler.removeCallbacks(loop);
	}

	Runnable loop = new Runnable() {
		@Override
		public void run() {
			for (LiveChannel channel : new ArrayList<LiveChannel>(liveChannels)) {
				getEpg(channel);
			}
			handler.postDelayed(loop, POLL_INTERVAL);
		}
	};

	/** The EPG server's code of a channel, or null for a channel it has no schedule for. */
	static String getEpgCode(LiveChannel channel) {
		String[][] codes = {{"jade", "J"}, {"hdj", "A"}, {"j2", "B"}, {"inews", "C"}};
		for (String[] code : codes) {
			if (code[0].equalsIgnoreCase(channel.ad.channel)) {
				return code[1];
			}
		}
		return null;
	}

	void getEpg(final LiveChannel channel) {
		String code = getEpgCode(channel);
		if (code == null) {
			return;
		}
		HashMap<String, String> params = App.me.serverParams();
		params.put("channel", code);
		params.put("st", "" + System.currentTimeMillis() / 1000);
		params.put("format", "json");
		stm.startTask(ServerLink.GET_EPG, params, new TVBServerTaskListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				// an answer that arrives after release() is dropped
				if (!isLooping) {
					return;
				}
				Gson gson = new Gson();
				Map channelJson = (Map) json.get("channel");
				ArrayList<LiveChannelEPG> epgs = gson.fromJson(gson.toJson(channelJson.get("programme")), new TypeToken<ArrayList<LiveChannelEPG>>() {
				}.getType());
				// a programme runs until the next one starts; the day's last one until the day ends
				LiveChannelEPG curEPG = null;
				for (int i = 0; i < epgs.size(); i++) {
					epgs.get(i).channel_code = channel.ad.channel;
					long end = i + 1 < epgs.size() ? Long.parseLong(epgs.get(i + 1).start_timestamp) * 1000 : Long.MAX_VALUE;
					if (epgs.get(i).isOnAir(end)) {
						curEPG = epgs.get(i);
					}
				}
				channel.todayEpgs = epgs;
				channel.curEPG = curEPG;
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				if (callback != null) {
					callback.onEPGUpdated();
				}
			}

			@Override
			public void onError(String result, String code, String msg) {
			}
		});
	}
}
