package com.ixletor.tvbmytv.fragment;

/**
 * The episode screen's list on a phone, under the player: the tablet's episode list headed by the
 * playing episode (title, storyline and i-info buttons), which a tablet shows under its player.
 */
public class ProgrammeDetailEpisodeTabPhoneListFragment extends ProgrammeDetailEpisodeTabListFragment {

	public ProgrammeDetailEpisodeTabPhoneListFragment() {
		showHeader = true;
	}
}
