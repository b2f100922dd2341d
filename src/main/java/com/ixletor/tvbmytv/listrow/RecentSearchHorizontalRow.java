/*
 * Renders one tappable item per keyword inside a reused row. The keyword list, the action and the
 * event sink are set at construction and read on each bind.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;

/**
 * Keywords side by side in a horizontally scrolling line. A tap sends the row's action
 * ("goRecentSearch" unless given another) with the keyword.
 */
public class RecentSearchHorizontalRow implements ListRow, ListRow.ListRowContext {

	ArrayList<String> keywords;
	ListEvent listEvent;
	String action;

	public RecentSearchHorizontalRow(Context context, ArrayList<String> keywords, ListEvent listEvent) {
		this(context, keywords, listEvent, "goRecentSearch");
	}

	public RecentSearchHorizontalRow(Context context, ArrayList<String> keywords, ListEvent listEvent, String action) {
		this.keywords = keywords;
		this.listEvent = listEvent;
		this.action = action;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_keyword_row, null);
		}
		LinearLayout layout_items = (LinearLayout) convertView.findViewById(R.id.layout_items);
		// Cleared first because a recycled row still holds the previous keywords' views, which
		// would otherwise pile up.
		layout_items.removeAllViews();
		// An empty list leaves the line blank; otherwise each keyword gets a freshly inflated
		// item, added in list order.
		for (final String keyword : keywords) {
			// Inflated against layout_items with attach false so it takes that parent's layout
			// params; addView below attaches it.
			TextView txt_keyword = (TextView) LayoutInflater.from(context).inflate(R.layout.part_keyword_item, layout_items, false);
			txt_keyword.setText(keyword);
			txt_keyword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The action was fixed at construction, so two instances can send different
					// actions; the keyword is the tapped item's own text.
					bundle.putString("action", action);
					bundle.putString("keyword", keyword);
					listEvent.onRowBtnClick(v, RecentSearchHorizontalRow.this, bundle);
				}
			});
			layout_items.addView(txt_keyword);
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
