/*
 * Lays out a row of group cards that split the row's width evenly. It also provides addGroupCard,
 * the shared card builder that EditorialBannerItemRow uses too. Unlike the cached strips, this row
 * refills whatever view the list recycles: on each bind it clears the container and adds one card
 * per group.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.model.EditorialGroup;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Group cards side by side (display type 5), sharing the row's width. A tap opens the group.
 */
public class EditorialGroup5Row implements ListRow, ListRow.ListRowContext {
	Context context;
	ArrayList<EditorialGroup> groups;
	ListEvent listEvent;

	public EditorialGroup5Row(Context context, ArrayList<EditorialGroup> groups, ListEvent listEvent) {
		this.context = context;
		this.groups = groups;
		this.listEvent = listEvent;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_row, null);
		}
		LinearLayout layout_items = (LinearLayout) convertView.findViewById(R.id.layout_items);
		// Clearing first stops a recycled view from keeping the previous row's cards alongside the
		// new ones.
		layout_items.removeAllViews();
		for (EditorialGroup group : groups) {
			View card = addGroupCard(layout_items, group.editorial_group_name, group, group.editorial_group_id, this, listEvent);
			((LinearLayout.LayoutParams) card.getLayoutParams()).weight = 1;
			// Width 0 with weight 1 makes the LinearLayout divide the free width equally; with
			// three groups, each card gets a third.
			card.getLayoutParams().width = 0;
		}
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

	/**
	 * Adds a card showing the group's name; a tap sends "goEditorialGroup" of type
	 * "EditorialGroup" with the group object as target.
	 */
	static View addGroupCard(ViewGroup container, final String name, final Serializable target, final String targetId, final ListRow row, final ListEvent listEvent) {
		// The card is inflated with the container as parent but not attached, so it gets
		// LinearLayout params that callers can cast and resize. addView below attaches it, and the
		// card is returned so callers can do that resizing.
		View card = LayoutInflater.from(container.getContext()).inflate(R.layout.part_group_card, container, false);
		((TextView) card.findViewById(R.id.txt_title)).setText(name);
		card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("action", "goEditorialGroup");
				bundle.putString("type", "EditorialGroup");
				bundle.putSerializable("target", target);
				bundle.putString("targetId", targetId);
				bundle.putString("targetName", name);
				listEvent.onRowBtnClick(v, row, bundle);
			}
		});
		container.addView(card);
		return card;
	}
}
