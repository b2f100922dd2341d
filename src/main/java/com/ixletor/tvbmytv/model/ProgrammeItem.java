package com.ixletor.tvbmytv.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * A programme. The flags (is_pay, gocoin, gotv_channel, possess_video, allow_share,
 * show_episode_no and their sys_ forms) are strings, "1" when set.
 */
public class ProgrammeItem implements Serializable {

	/** A number or a string in the JSON. */
	public Object programme_id;
	public String title;
	public String synopsis;
	public String programme_path;
	public String primary_cat_path;
	public String primary_cat_id;
	public String channel_id;
	public ArrayList<ProgrammePhoto> programme_image;
	/** Each tab has "item_type" (catchup, vod, clip...) and "item_id". */
	public ArrayList<Map> tabs;
	public Map box_sets;
	public String is_pay;
	public String sys_is_pay;
	public String gocoin;
	public String sys_gocoin;
	public String gotv_channel;
	public String sys_gotv_channel;
	public String possess_video;
	public String allow_share;
	public String show_episode_no;

	/** A flag is set when it is "1" (or 1 read back as "1.0") or "true". */
	public static boolean isSet(String flag) {
		if (flag == null) return false;
		if (flag.equalsIgnoreCase("true")) return true;
		try {
			return Double.parseDouble(flag) != 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The id as text; a number parsed as 12345.0 gives "12345". */
	public String getProgrammeId() {
		if (programme_id instanceof Double && (Double) programme_id == Math.floor((Double) programme_id)) {
			return String.valueOf(((Double) programme_id).longValue());
		}
		return programme_id == null ? null : programme_id.toString();
	}

	public String getTitle() {
		return title;
	}

	/** URL of the programme image in the given size ("ori", "200", "128"), or "". */
	public String getImageUrl(String size) {
		return ProgrammePhoto.getUrl(programme_image, size);
	}

	public String getChannelId() {
		return channel_id;
	}

	public boolean isPay() {
		return isSet(is_pay) || isSet(sys_is_pay);
	}

	public boolean isGoCoin() {
		return isSet(gocoin) || isSet(sys_gocoin);
	}

	/** Whether the programme is on GoTV; withSys also counts the system flag. */
	public boolean isGoTV(boolean withSys) {
		return isSet(gotv_channel) || (withSys && isSet(sys_gotv_channel));
	}

	public boolean isPossess() {
		return isSet(possess_video);
	}

	public boolean isAllowShare() {
		return isSet(allow_share);
	}

	public boolean isShowEpisodeNo() {
		return isSet(show_episode_no);
	}
}
