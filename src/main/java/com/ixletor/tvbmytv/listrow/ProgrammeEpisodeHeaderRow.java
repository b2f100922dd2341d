/*
 * Shows the title of the current episode, taking from curVideo the video at the index
 * Common.getLangArray gives and formatting it as ProgrammeEpisodeRow.getTitle does. It also wires
 * two buttons that report only an action to the ListEvent.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.model.ProgrammeVideo;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;

/**
 * The playing episode's title (in the app's language) with its storyline and i-info buttons,
 * which send "goStory" and "goInfo".
 */
public class ProgrammeEpisodeHeaderRow implements ListRow, ListRow.ListRowContext {

	ArrayList<ProgrammeVideo> curVideo;
	boolean showEpisodeNo;
	ListEvent listEvent;

	public ProgrammeEpisodeHeaderRow(Context context, ArrayList<ProgrammeVideo> curVideo, boolean showEpisodeNo, ListEvent listEvent) {
		this.curVideo = curVideo;
		this.showEpisodeNo = showEpisodeNo;
		this.listEvent = listEvent;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_programme_episode_header, null);
		}
		// curVideo must be non-empty and the returned index must be in range, or get throws.
		ProgrammeVideo video = curVideo.get(Common.getLangArray(curVideo));
		((TextView) convertView.findViewById(R.id.text_title)).setText(ProgrammeEpisodeRow.getTitle(video, showEpisodeNo));
		bindAction(convertView.findViewById(R.id.btn_story), "goStory");
		bindAction(convertView.findViewById(R.id.btn_info), "goInfo");
		return convertView;
	}

	/**
	 * Replaces the view's listener on every bind, so a recycled header reports this row. The
	 * Bundle carries only "action" and names no episode.
	 */
	void bindAction(View view, final String action) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("action", action);
				listEvent.onRowBtnClick(v, ProgrammeEpisodeHeaderRow.this, bundle);
			}
		});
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
