/*
 * Binds one EPG entry into a row view, showing its start time as hours and minutes and its
 * title_zh. getTime is static, so callers can format a start time without building a row.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.model.LiveChannelEPG;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One programme of the current channel: its start time and title.
 */
public class LiveEPGRow implements ListRow, ListRow.ListRowContext {

	LiveChannelEPG epg;

	public LiveEPGRow(Context context, LiveChannelEPG epg, ListEvent listEvent) {
		this.epg = epg;
	}

	/** "HH:mm" of an EPG start_timestamp in epoch seconds. */
	public static String getTime(LiveChannelEPG epg) {
		// Seconds are multiplied by 1000 because Date takes milliseconds: "3600" gives 3600000 ms,
		// which prints as 01:00 when the device zone is UTC. A null or non-numeric timestamp makes
		// Long.parseLong throw.
		return new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(epg.start_timestamp) * 1000));
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_live_epg_row, null);
		}
		((TextView) convertView.findViewById(R.id.text_time)).setText(getTime(epg));
		((TextView) convertView.findViewById(R.id.text_title)).setText(epg.title_zh);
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
