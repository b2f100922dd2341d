package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixletor.tvbmytv.R;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;
import java.util.Map;

/**
 * The artist section of the "all" results: every given artist as tiles, columns per line. A tap
 * sends "goArtistItem" with the artist's name as targetId.
 */
public class GroupArtistRow implements ListRow, ListRow.ListRowContext {

	ArrayList<Map> targets;
	int columns;
	ListEvent listEvent;
	boolean forceReload;
	boolean changeTypeName;

	public GroupArtistRow(Context context, ArrayList<Map> targets, int columns, ListEvent listEvent) {
		this.targets = targets;
		this.columns = columns;
		this.listEvent = listEvent;
	}

	/** With true every bind builds a new view rather than refilling a recycled one. */
	public void setForceReload(boolean forceReload) {
		this.forceReload = forceReload;
	}

	/** With true the row reports a type name of its own, so no other row's view is recycled for it. */
	public void setChangeTypeName(boolean changeTypeName) {
		this.changeTypeName = changeTypeName;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null || forceReload) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_group_row, null);
		}
		LinearLayout layout_lines = (LinearLayout) convertView.findViewById(R.id.layout_lines);
		layout_lines.removeAllViews();
		for (int from = 0; from < targets.size(); from += columns) {
			LinearLayout line = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_item_row, layout_lines, false);
			layout_lines.addView(line);
			ArtistGroupNoScrollRow.addLine(line, targets, from, columns, this, listEvent);
		}
		return convertView;
	}

	@Override
	public View getView(View convertView) {
		return null;
	}

	@Override
	public String getViewTypeName() {
		return changeTypeName ? getClass().getSimpleName() + hashCode() : getClass().getSimpleName();
	}
}
