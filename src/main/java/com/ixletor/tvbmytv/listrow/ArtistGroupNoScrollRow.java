package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.widget.ArtistItem;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;
import java.util.Map;

/**
 * One line of artist tiles in the artist results: as many columns as the search screen uses (3 on
 * a phone, 4 on a portrait tablet, 6 on a landscape one); slots past the artists stay empty. A
 * tap sends "goArtistItem" with the artist's name as targetId.
 */
public class ArtistGroupNoScrollRow implements ListRow, ListRow.ListRowContext {

	ArrayList<Map> targets;
	ListEvent listEvent;

	public ArtistGroupNoScrollRow(ArrayList<Map> targets, ListEvent listEvent) {
		this.targets = targets;
		this.listEvent = listEvent;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_row, null);
		}
		int columns = App.isTablet ? (App.me.isPortrait() ? 4 : 6) : 3;
		LinearLayout layout_items = (LinearLayout) convertView.findViewById(R.id.layout_items);
		layout_items.removeAllViews();
		addLine(layout_items, targets, 0, columns, this, listEvent);
		return convertView;
	}

	/** Fills line with the tiles of targets from..from+columns-1, each width / columns wide. */
	static void addLine(LinearLayout line, final ArrayList<Map> targets, int from, int columns, final ListRow row, final ListEvent listEvent) {
		int width = (App.screenWidth() - App.dpToPx(8)) / columns - App.dpToPx(8);
		for (int i = from; i < from + columns; i++) {
			ArtistItem artistItem = new ArtistItem(line);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) artistItem.getRoot().getLayoutParams();
			params.height = (int) (width * 150.f / 160.f) + App.dpToPx(16);
			params.setMargins(App.dpToPx(4), App.dpToPx(4), App.dpToPx(4), App.dpToPx(4));
			if (i >= targets.size()) {
				artistItem.getRoot().setVisibility(View.INVISIBLE);
				continue;
			}
			final Map target = targets.get(i);
			artistItem.setValue(target);
			artistItem.getRoot().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("action", "goArtistItem");
					bundle.putString("targetId", target.get("name").toString());
					listEvent.onRowBtnClick(v, row, bundle);
				}
			});
		}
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
