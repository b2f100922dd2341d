/*
 * Shows a sideways-scrolling strip of banner cards, one per item, and keeps the built strip in a
 * field so every later bind returns that same view and ignores the recycled one. Each card comes
 * from EditorialGroup5Row.addGroupCard, so a tap reports the item as the group target. release()
 * drops the cached strip so the next bind rebuilds it.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.model.EditorialGroupBannerItem;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;

/**
 * A sideways-scrolling strip of banners, one per group of a run of display type 4 groups. A tap
 * opens that group. The strip is built once and kept until release().
 */
public class EditorialBannerItemRow implements ListRow, ListRow.ListRowContext {
	Context context;
	ArrayList<EditorialGroupBannerItem> items;
	ListEvent listEvent;
	View view;

	public EditorialBannerItemRow(Context context, ArrayList<EditorialGroupBannerItem> items, ListEvent listEvent) {
		this.context = context;
		this.items = items;
		this.listEvent = listEvent;
	}

	public void release() {
		view = null;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (view == null) {
			// The strip is built only while the cache is empty, so changes to items after the
			// first bind show only after release().
			view = LayoutInflater.from(context).inflate(R.layout.list_item_scroll_row, null);
			LinearLayout layout_items = (LinearLayout) view.findViewById(R.id.layout_items);
			for (EditorialGroupBannerItem item : items) {
				View card = EditorialGroup5Row.addGroupCard(layout_items, item.editorial_group_name, item, item.editorial_group_id, this, listEvent);
				// A fixed width of 320 dp on a tablet or 260 dp on a phone lets the cards run past
				// the screen edge and scroll.
				card.getLayoutParams().width = App.dpToPx(App.isTablet ? 320 : 260);
			}
		}
		return view;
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
