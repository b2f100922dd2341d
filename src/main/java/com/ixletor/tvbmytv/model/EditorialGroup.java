package com.ixletor.tvbmytv.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * An editorial group. display_type: 1 programmes, 2 and 3 episodes, 4 banner, 5 group card.
 * Ids are strings, as they travel in intents read with getStringExtra.
 */
public class EditorialGroup implements Serializable {

	public String id;
	public String editorial_group_id;
	public String editorial_group_name;
	public String editorial_label;
	public int display_type;
	/** Items of the home feed. */
	public ArrayList<Map> editorial_group_items;
	/** Items of one page of the group screen. */
	public ArrayList<Map> items;
	/** Filled locally: the banners of a run of display type 4 groups. */
	public ArrayList<EditorialGroupBannerItem> group_items;

	/** Episode groups hold videos, the others programmes. */
	public boolean isEpisode() {
		return display_type == 2 || display_type == 3;
	}
}
