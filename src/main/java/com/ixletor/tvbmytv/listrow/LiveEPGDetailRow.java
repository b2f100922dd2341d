package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.model.LiveChannelEPG;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

/**
 * One programme of the full EPG: start time, title, an "on air" mark while it runs (until the next
 * programme starts) and, for a programme still to come, a reminder button. The button sends
 * "enable" (true to set the reminder, false to remove it) with the programme as "target". The left
 * column holds the date heading in landscape.
 */
public class LiveEPGDetailRow implements ListRow, ListRow.ListRowContext {

	LiveChannelEPG epg;
	LiveChannelEPG nextEPG;
	String leftTitle = "";
	ListEvent listEvent;

	public LiveEPGDetailRow(Context context, LiveChannelEPG epg, ListEvent listEvent) {
		this.epg = epg;
		this.listEvent = listEvent;
	}

	public void setNextEPG(LiveChannelEPG nextEPG) {
		this.nextEPG = nextEPG;
	}

	public void setLeftTitle(String leftTitle) {
		this.leftTitle = leftTitle;
	}

	/** A reminder is set when App.me.alarmEPG holds this programme (same start and channel). */
	boolean isAlarmSet() {
		synchronized (App.me.alarmEPG) {
			for (LiveChannelEPG s : App.me.alarmEPG) {
				if (s.start_timestamp.equalsIgnoreCase(epg.start_timestamp) && s.channel_code.equalsIgnoreCase(epg.channel_code)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_live_epg_detail_row, null);
		}
		TextView text_left_title = (TextView) convertView.findViewById(R.id.text_left_title);
		text_left_title.setText(leftTitle);
		text_left_title.setVisibility(App.me.isPortrait() ? View.GONE : View.VISIBLE);
		((TextView) convertView.findViewById(R.id.text_time)).setText(LiveEPGRow.getTime(epg));
		((TextView) convertView.findViewById(R.id.text_title)).setText(epg.title_zh);

		// the last programme of the list runs until the day ends
		boolean onAir = epg.isOnAir(nextEPG != null ? Long.parseLong(nextEPG.start_timestamp) * 1000 : Long.MAX_VALUE);
		convertView.findViewById(R.id.text_on_air).setVisibility(onAir ? View.VISIBLE : View.GONE);

		final TextView text_alarm = (TextView) convertView.findViewById(R.id.text_alarm);
		boolean upcoming = Long.parseLong(epg.start_timestamp) * 1000 > System.currentTimeMillis();
		text_alarm.setVisibility(upcoming ? View.VISIBLE : View.GONE);
		bindAlarm(text_alarm);
		text_alarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("enable", !isAlarmSet());
				bundle.putSerializable("target", epg);
				listEvent.onRowBtnClick(v, LiveEPGDetailRow.this, bundle);
				bindAlarm(text_alarm);
			}
		});
		return convertView;
	}

	void bindAlarm(TextView text_alarm) {
		boolean set = isAlarmSet();
		text_alarm.setSelected(set);
		text_alarm.setText(set ? R.string.TXT_EPG_Alarm_Is_Set : R.string.TXT_EPG_Alarm_Remind);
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
