/*
 * Renders a horizontal strip of channel cells and rebuilds it from scratch on each bind, giving
 * each cell a third of maxWidth. setSelectedChannel and setMaxWidth take effect only if called
 * before getView, because only binding reads them. A tap passes the tapped channel to the
 * ListEvent as a serializable "target".
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.model.LiveChannel;
import com.ixletor.tvbmytv.widget.ChannelManager;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;

/**
 * Up to getNumOfRow() channel cells side by side: the channel icon, its name and the programme on
 * air (filled in by the ChannelManager that polls the EPG). A tap sends "change_channel" with the
 * channel as "target"; the selected channel's cell is shown selected.
 */
public class LiveRow implements ListRow, ListRow.ListRowContext {

	ArrayList<LiveChannel> channels;
	ListEvent listEvent;
	LiveChannel selectedChannel;
	/**
	 * Defaults to the full screen width at construction. setMaxWidth replaces it.
	 */
	int maxWidth = App.screenWidth();

	public LiveRow(Context context, ChannelManager channelManager, ArrayList<LiveChannel> channels, ListEvent listEvent) {
		this.channels = channels;
		this.listEvent = listEvent;
	}

	public static int getNumOfRow() {
		return 3;
	}

	public void setSelectedChannel(LiveChannel channel) {
		selectedChannel = channel;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_live_row, null);
		}
		LinearLayout container = (LinearLayout) convertView.findViewById(R.id.container);
		// Cells from an earlier bind are removed so a recycled view does not pile up duplicate
		// cells.
		container.removeAllViews();
		for (final LiveChannel channel : channels) {
			View cell = LayoutInflater.from(context).inflate(R.layout.part_live_channel, container, false);
			// Each cell gets the same share whatever the channel count. With maxWidth 1000,
			// integer division gives 333 px per cell, and the leftover pixel goes unused.
			cell.getLayoutParams().width = maxWidth / getNumOfRow();
			((ImageView) cell.findViewById(R.id.img_channel)).setImageResource(channel.getChannelIcon());
			((TextView) cell.findViewById(R.id.text_title)).setText(channel.title.getTitle());
			((TextView) cell.findViewById(R.id.text_epg)).setText(channel.curEPG != null ? channel.curEPG.title_zh : "");
			// Channels match by channel string, ignoring case, not by object identity, so an equal
			// channel object from another load still shows as selected. With no selection set, no
			// cell is selected.
			cell.setSelected(selectedChannel != null && selectedChannel.getChannelString().equalsIgnoreCase(channel.getChannelString()));
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("action", "change_channel");
					bundle.putSerializable("target", channel);
					listEvent.onRowBtnClick(v, LiveRow.this, bundle);
				}
			});
			container.addView(cell);
		}
		return convertView;
	}

	@Override
	public View getView(View convertView) {
		return null;
	}

	@Override
	public String getViewTypeName() {
		return getClass().getSimpleName();
	}
}
