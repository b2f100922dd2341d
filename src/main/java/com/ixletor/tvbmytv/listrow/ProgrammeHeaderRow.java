/*
 * Binds the programme's "ori" poster, its title and an optional editorial label. The info button
 * reports "goDetail" with no other payload. The forceRefresh flag decides whether a recycled view
 * is rebound in place or replaced.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.model.ProgrammeItem;
import com.ixletor.tvbmytv.util.AppImageLoader;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

/**
 * Top of the programme page: poster, title and, when the page was entered from an editorial
 * group, that group's name. Its info button sends "goDetail".
 */
public class ProgrammeHeaderRow implements ListRow, ListRow.ListRowContext {

	ProgrammeItem programmeItem;
	String editorialName;
	boolean isNewToUser;
	/**
	 * Read only in getView. It is false by default, so recycled views are reused.
	 */
	boolean forceRefresh;
	ListEvent listEvent;

	public ProgrammeHeaderRow(Context context, ProgrammeItem programmeItem, String editorialName, boolean isNewToUser, ListEvent listEvent) {
		this.programmeItem = programmeItem;
		this.editorialName = editorialName;
		this.isNewToUser = isNewToUser;
		this.listEvent = listEvent;
	}

	/** With true every bind inflates a fresh view instead of reusing the recycled one. */
	public void booleanForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	@Override
	public View getView(Context context, View convertView) {
		// When forceRefresh is set, the passed view is ignored and a new layout replaces it on
		// each bind. This also drops any state left on the old view.
		if (convertView == null || forceRefresh) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_programme_header, null);
		}
		AppImageLoader.loadImg(programmeItem.getImageUrl("ori"), (ImageView) convertView.findViewById(R.id.img_poster));
		((TextView) convertView.findViewById(R.id.txt_title)).setText(programmeItem.getTitle());
		TextView txt_editorial = (TextView) convertView.findViewById(R.id.txt_editorial);
		txt_editorial.setText(editorialName);
		// A null name hides the label with GONE so it takes no space. An empty string still leaves
		// an empty label visible.
		txt_editorial.setVisibility(editorialName == null ? View.GONE : View.VISIBLE);
		convertView.findViewById(R.id.btn_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("action", "goDetail");
				listEvent.onRowBtnClick(v, ProgrammeHeaderRow.this, bundle);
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
