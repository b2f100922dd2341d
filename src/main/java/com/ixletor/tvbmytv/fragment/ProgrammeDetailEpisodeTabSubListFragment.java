/*
 * Shows one row under the player, rebuilt from the hosting ProgrammeDetailEpisodeActivity's
 * current state each time bindVideoInfo runs. Row button taps are passed on to the activity's
 * episode list fragment, which acts on them.
 */
package com.ixletor.tvbmytv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.ProgrammeDetailEpisodeActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.listrow.ProgrammeEpisodeHeaderRow;
import com.ixletor.tvbmytv.listrow.TextRow;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;

/**
 * Under the player on a tablet: the playing episode's title with its storyline and i-info buttons
 * (their panels belong to the episode list beside), or a short clip's title.
 */
public class ProgrammeDetailEpisodeTabSubListFragment extends TVBListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// apiPath stays empty and pull to refresh is off, so this list only changes through
		// bindVideoInfo.
		needPullToRefresh = false;
		// Must be set before super.onCreateView, which inflates layoutRes.
		layoutRes = R.layout.fragment_programme_detail_episode_sub_list;
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onInitRowType(ArrayList<String> list) {
		list.add(ProgrammeEpisodeHeaderRow.class.getSimpleName());
		list.add(TextRow.class.getSimpleName());
	}

	@Override
	public void _onRowBtnClick(View v, ListRow row, Bundle bundle) {
		super._onRowBtnClick(v, row, bundle);
		// The activity's programmeDetailEpisodeTabListFragment handles the buttons; this list only
		// draws the header.
		getPlayerActivity().programmeDetailEpisodeTabListFragment._onRowBtnClick(v, row, bundle);
	}

	public void bindVideoInfo() {
		ProgrammeDetailEpisodeActivity act = getPlayerActivity();
		// listAdapter is null until onCreateView has run, so an earlier call does nothing.
		if (act == null || listAdapter == null) {
			return;
		}
		rows.clear();
		if (act.isShortClip()) {
			rows.add(new TextRow(App.me, act.programmeDetailEpisodePlayerFragment.getShortClipTitle(), 16, event));
		} else if (act.curVideo != null && act.programmeItem != null) {
			rows.add(new ProgrammeEpisodeHeaderRow(App.me, act.curVideo, act.programmeItem.isShowEpisodeNo(), event));
		}
		listAdapter.notifyDataSetChanged();
	}

	ProgrammeDetailEpisodeActivity getPlayerActivity() {
		// Throws ClassCastException if hosted by any other activity.
		return (ProgrammeDetailEpisodeActivity) getActivity();
	}
}
