/*
 * Lays out clip cells in one row, each with a thumbnail and title, and reports a tap as an episode
 * item carrying the clip id and the row's trailer flag. size is the minimum cell count, so a short
 * row is padded with invisible cells and keeps its column widths.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.model.ProgrammeVideo;
import com.ixletor.tvbmytv.util.AppImageLoader;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;

/**
 * A row of setSize short clips (or trailers). A tap sends "goEpisodeItem" with the clip's id and
 * whether it is a trailer.
 */
public class ProgrammeClipRow implements ListRow, ListRow.ListRowContext {

	ArrayList<ProgrammeVideo> videos;
	boolean isTrailer;
	ListEvent listEvent;
	/**
	 * Minimum number of cells in the row: 2 unless setSize changes it before the bind.
	 */
	int size = 2;

	public ProgrammeClipRow(Context context, ArrayList<ProgrammeVideo> videos, ListEvent listEvent) {
		this(context, videos, false, listEvent);
	}

	/**
	 * isTrailer is fixed for the whole row, so every clip in it reports the same flag.
	 */
	public ProgrammeClipRow(Context context, ArrayList<ProgrammeVideo> videos, boolean isTrailer, ListEvent listEvent) {
		this.videos = videos;
		this.isTrailer = isTrailer;
		this.listEvent = listEvent;
	}

	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_row, null);
		}
		LinearLayout layout_items = (LinearLayout) convertView.findViewById(R.id.layout_items);
		layout_items.removeAllViews();
		// The cell count is the larger of size and the list length. With 1 clip and size 2 you get
		// one clip and one blank; with 3 clips and size 2 you get three clip cells.
		for (int i = 0; i < Math.max(size, videos.size()); i++) {
			View cell = LayoutInflater.from(context).inflate(R.layout.part_programme_episode_item, layout_items, false);
			layout_items.addView(cell);
			// The info line is hidden in every cell, blanks included.
			cell.findViewById(R.id.txt_info).setVisibility(View.GONE);
			if (i >= videos.size()) {
				// INVISIBLE rather than GONE, so the blank keeps its space.
				cell.setVisibility(View.INVISIBLE);
				continue;
			}
			final ProgrammeVideo video = videos.get(i);
			AppImageLoader.loadImg(video.getImage("200"), (ImageView) cell.findViewById(R.id.img));
			((TextView) cell.findViewById(R.id.txt_title)).setText(video.title);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("action", "goEpisodeItem");
					bundle.putString("targetId", Integer.toString(video.id));
					bundle.putBoolean("isTrailer", isTrailer);
					listEvent.onRowBtnClick(v, ProgrammeClipRow.this, bundle);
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
