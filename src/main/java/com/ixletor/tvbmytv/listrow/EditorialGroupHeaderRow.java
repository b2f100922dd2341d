/*
 * Binds a section heading. It sets the title and its colour, shows or hides the "more" label, and
 * installs a click handler. The handler packs the action into a Bundle for
 * ListEvent.onRowBtnClick, adding the group's type, object, id and name when a group is set. The
 * two constructors choose between the two forms, and the recycled view is refilled on every bind.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.model.EditorialGroup;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

/**
 * Section title with a "more" link. The group form opens the group ("goEditorialGroup" with its
 * type, the group as target, its id and name), and shows the link only when needLoadMore; the
 * action form sends its own action and always shows the link.
 */
public class EditorialGroupHeaderRow implements ListRow, ListRow.ListRowContext {
	Context context;
	String action;
	String type;
	EditorialGroup group;
	String title;
	boolean needLoadMore = true;
	/**
	 * White by default. The group form keeps this value and the action form replaces it; either
	 * way it goes to Color.parseColor on every bind.
	 */
	String color = "#ffffff";
	ListEvent listEvent;

	public EditorialGroupHeaderRow(Context context, String type, EditorialGroup group, String title, boolean needLoadMore, ListEvent listEvent) {
		this.context = context;
		this.action = "goEditorialGroup";
		this.type = type;
		this.group = group;
		this.title = title;
		this.needLoadMore = needLoadMore;
		this.listEvent = listEvent;
	}

	/**
	 * This form leaves type null and needLoadMore at its default of true.
	 */
	public EditorialGroupHeaderRow(Context context, String action, EditorialGroup group, String title, String color, ListEvent listEvent) {
		this.context = context;
		this.action = action;
		this.group = group;
		this.title = title;
		this.color = color;
		this.listEvent = listEvent;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_editorial_group_header, null);
		}
		TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
		txt_title.setText(title);
		txt_title.setTextColor(Color.parseColor(color));
		// INVISIBLE rather than GONE keeps the label's space, so the title sits in the same place
		// either way.
		convertView.findViewById(R.id.txt_more).setVisibility(needLoadMore ? View.VISIBLE : View.INVISIBLE);
		// The listener is set or cleared on every bind, so a recycled view never keeps the tap
		// handler of the row it showed before.
		convertView.setOnClickListener(!needLoadMore ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("action", action);
				if (group != null) {
					bundle.putString("type", type);
					bundle.putSerializable("target", group);
					bundle.putString("targetId", group.editorial_group_id);
					bundle.putString("targetName", group.editorial_group_name);
				}
				listEvent.onRowBtnClick(v, EditorialGroupHeaderRow.this, bundle);
			}
		});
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
