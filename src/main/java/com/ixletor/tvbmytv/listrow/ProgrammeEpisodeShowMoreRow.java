/*
 * Holds only the listener and binds a static layout whose whole surface is the tap target. The
 * Bundle names no data.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixletor.tvbmytv.R;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

/** "All episodes" under the episode grid; sends "loadAll". */
public class ProgrammeEpisodeShowMoreRow implements ListRow, ListRow.ListRowContext {

	ListEvent listEvent;

	public ProgrammeEpisodeShowMoreRow(Context context, ListEvent listEvent) {
		this.listEvent = listEvent;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_programme_episode_show_more, null);
		}
		// The listener is set on each bind so a recycled view reports this row instance, not an
		// earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("action", "loadAll");
				listEvent.onRowBtnClick(v, ProgrammeEpisodeShowMoreRow.this, bundle);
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
