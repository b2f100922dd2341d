package com.ixletor.tvbmytv.model;

import java.io.Serializable;

/** One programme of a channel's schedule. */
public class LiveChannelEPG implements Serializable {

	/** Start time, epoch seconds. */
	public String start_timestamp;
	public String title_zh;
	/** Set locally: the channel's ad.channel. */
	public String channel_code;
	/** Set locally: request code of the reminder alarm. */
	public int alarmIntentRequestCode;

	/** Whether it is on air now, given the time (ms) it ends at, i.e. the next programme's start. */
	public boolean isOnAir(long endMillis) {
		long now = System.currentTimeMillis();
		return Long.parseLong(start_timestamp) * 1000 <= now && now < endMillis;
	}
}
