/*
 * Supplies a fixed-height blank spacer row with no data and no click handling.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.ixletor.tvbmytv.app.App;
import com.redso.androidbase.widget.list.ListRow;

/**
 * An 8 dp blank row that pads the content below the tab row.
 */
public class PadRow implements ListRow, ListRow.ListRowContext {

	public PadRow(Context context) {
	}

	@Override
	public View getView(Context context, View convertView) {
		// Only a newly created view needs layout params, because a recycled one already has full
		// width and 8 dp height. AbsListView.LayoutParams are used because the view's parent is a
		// list view.
		if (convertView == null) {
			convertView = new View(context);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.dpToPx(8)));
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
