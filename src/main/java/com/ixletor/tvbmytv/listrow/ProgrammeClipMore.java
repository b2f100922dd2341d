/*
 * A tappable row that asks the host to load the rest of one clip group. It shows no data of its
 * own and reports the group it was built with.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.model.ProgrammeVideoGroup;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

/**
 * "More" under a collapsed clip group: a tap sends "loadAll" with the group as "target".
 */
public class ProgrammeClipMore implements ListRow, ListRow.ListRowContext {

	ProgrammeVideoGroup group;
	ListEvent listEvent;

	public ProgrammeClipMore(Context context, ProgrammeVideoGroup group, ListEvent listEvent) {
		this.group = group;
		this.listEvent = listEvent;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_programme_clip_more, null);
		}
		// The listener is set on every bind, not only when the view is inflated. Without this, a
		// recycled view would report whichever row and group last used it instead of this one. The
		// whole view is the tap target.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("action", "loadAll");
				bundle.putSerializable("target", group);
				listEvent.onRowBtnClick(v, ProgrammeClipMore.this, bundle);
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
