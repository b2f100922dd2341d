/*
 * Shows one episode, given as its list of videos, with its "ori" image and formatted title. On tap
 * it hands the whole list to ProgrammeEpisodeRow.getEpisodeBundle, so it reports the same Bundle
 * as a cell in the episode rows.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.model.ProgrammeVideo;
import com.ixletor.tvbmytv.util.AppImageLoader;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;

/**
 * The newest catch-up episode shown large, with a play mark. A tap sends "goEpisodeItem".
 */
public class ProgrammePlayRow implements ListRow, ListRow.ListRowContext {

	ArrayList<ProgrammeVideo> video;
	boolean showEpisodeNo;
	ListEvent listEvent;

	public ProgrammePlayRow(Context context, ArrayList<ProgrammeVideo> video, boolean showEpisodeNo, ListEvent listEvent) {
		this.video = video;
		this.showEpisodeNo = showEpisodeNo;
		this.listEvent = listEvent;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_programme_play_row, null);
		}
		// The displayed video is the entry at the index Common.getLangArray picks, but the tap
		// Bundle reads the list's first video. So the shown text and the reported ids can come
		// from different entries.
		ProgrammeVideo entry = video.get(Common.getLangArray(video));
		AppImageLoader.loadImg(entry.getImage("ori"), (ImageView) convertView.findViewById(R.id.img));
		((TextView) convertView.findViewById(R.id.txt_title)).setText(ProgrammeEpisodeRow.getTitle(entry, showEpisodeNo));
		// Reset on each bind so a recycled view sends this row's video.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listEvent.onRowBtnClick(v, ProgrammePlayRow.this, ProgrammeEpisodeRow.getEpisodeBundle(video));
			}
		});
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
