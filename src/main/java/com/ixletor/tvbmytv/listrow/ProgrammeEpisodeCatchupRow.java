/*
 * Builds a fixed number of episode cells per row: 5 in mode 1 and 2 in any other mode. Each entry
 * of episodes holds one episode's videos. Missing slots become invisible placeholders, and the
 * selected entry is matched by reference. A tap sends the whole entry as a serializable "target".
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.model.ProgrammeVideo;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;

/**
 * One row of the episode grid of the episode screen. Mode 1 shows 5 episode numbers a row, mode
 * 2 two titles a row. The selected episode (the same list as the playing one) is marked; a tap
 * sends "selectVOD" with the episode as "target".
 */
public class ProgrammeEpisodeCatchupRow implements ListRow, ListRow.ListRowContext {

	ArrayList<ArrayList<ProgrammeVideo>> episodes;
	int mode;
	boolean showEpisodeNo;
	ListEvent listEvent;
	ArrayList<ProgrammeVideo> selected;

	public ProgrammeEpisodeCatchupRow(Context context, ArrayList<ArrayList<ProgrammeVideo>> episodes, int mode, boolean showEpisodeNo, ListEvent listEvent) {
		this.episodes = episodes;
		this.mode = mode;
		this.showEpisodeNo = showEpisodeNo;
		this.listEvent = listEvent;
	}

	public void setSelected(ArrayList<ProgrammeVideo> selected) {
		this.selected = selected;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_row, null);
		}
		LinearLayout layout_items = (LinearLayout) convertView.findViewById(R.id.layout_items);
		layout_items.removeAllViews();
		// Any mode other than 1 falls back to 2 cells. Only the first size entries are shown, and
		// any further entries in episodes are ignored.
		int size = mode == 1 ? 5 : 2;
		for (int i = 0; i < size; i++) {
			TextView cell = (TextView) LayoutInflater.from(context).inflate(R.layout.part_episode_number_item, layout_items, false);
			layout_items.addView(cell);
			if (i >= episodes.size()) {
				cell.setVisibility(View.INVISIBLE);
				continue;
			}
			final ArrayList<ProgrammeVideo> episode = episodes.get(i);
			if (mode == 1) {
				// Mode 1 shows only the episode_number of the entry's first video, e.g. "12".
				cell.setText("" + episode.get(0).episode_number);
			} else {
				// Other modes take the video at the index Common.getLangArray returns and format
				// it with ProgrammeEpisodeRow.getTitle.
				cell.setText(ProgrammeEpisodeRow.getTitle(episode.get(Common.getLangArray(episode)), showEpisodeNo));
			}
			// Reference equality: only the very list passed to setSelected is marked, never an
			// equal copy.
			cell.setSelected(episode == selected);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("action", "selectVOD");
					bundle.putSerializable("target", episode);
					listEvent.onRowBtnClick(v, ProgrammeEpisodeCatchupRow.this, bundle);
				}
			});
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
