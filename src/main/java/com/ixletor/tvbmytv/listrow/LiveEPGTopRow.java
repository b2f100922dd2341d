/*
 * Binds the live header row: the channel title, an EPG link that is visible only when the channel
 * has programmes today, and a share icon. Both taps reach the shared ListEvent with an action
 * string in a Bundle. Every getView call rebinds the view, so a recycled view picks up the current
 * channel.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.model.LiveChannel;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

/**
 * The live EPG header: the channel's name, an "EPG" link (shown when the channel has today's
 * programmes) sending "epg", and a share icon sending "share". The channel may be null before the
 * channel list has loaded.
 */
public class LiveEPGTopRow implements ListRow, ListRow.ListRowContext {

	LiveChannel channel;
	ListEvent listEvent;

	public LiveEPGTopRow(Context context, LiveChannel channel, ListEvent listEvent) {
		this.channel = channel;
		this.listEvent = listEvent;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.part_live_epg_top, null);
		}
		TextView top_text_title = (TextView) convertView.findViewById(R.id.top_text_title);
		View top_text_epg = convertView.findViewById(R.id.top_text_epg);
		top_text_title.setText(channel != null ? channel.title.getTitle() : "");
		// The link is GONE and takes no space when channel is null or todayEpgs is null or empty.
		// Its listener is still attached in every case.
		top_text_epg.setVisibility(channel != null && channel.todayEpgs != null && channel.todayEpgs.size() > 0 ? View.VISIBLE : View.GONE);
		top_text_epg.setOnClickListener(click("epg"));
		convertView.findViewById(R.id.top_img_share).setOnClickListener(click("share"));
		return convertView;
	}

	/**
	 * Builds a new listener on each call. It reports this row and a Bundle whose "action" is the
	 * given string, e.g. "share".
	 */
	View.OnClickListener click(final String action) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("action", action);
				listEvent.onRowBtnClick(v, LiveEPGTopRow.this, bundle);
			}
		};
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
