/*
 * Builds a blank spacer row: a plain View spanning the row's width at the stored pixel height,
 * filled with the stored colour. The one-argument getView reuses the context kept at construction.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;

import com.redso.androidbase.widget.list.ListRow;

/**
 * Blank spacer of a given height in pixels, in the given colour ("" for none).
 */
public class DummyHeightRow implements ListRow, ListRow.ListRowContext {
	Context context;
	String color;
	int height;

	public DummyHeightRow(Context context, String color, int height) {
		this.context = context;
		this.color = color;
		this.height = height;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = new View(context);
		}
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		// Null or "" means transparent; any other string goes to Color.parseColor, which throws on
		// a value it cannot parse.
		convertView.setBackgroundColor(color == null || color.equals("") ? Color.TRANSPARENT : Color.parseColor(color));
		return convertView;
	}

	@Override
	public View getView(View convertView) {
		return getView(context, convertView);
	}

	@Override
	public String getViewTypeName() {
		return getClass().getSimpleName();
	}
}
