/*
 * Builds a sideways strip of episode cards for one editorial group. Each card is added by
 * EditorialItemType2Row.addEpisode with the group attached, so a tap opens the episode in that
 * group's context. The strip is cached in a field and returned on every later bind until
 * release(). The usePoster flag, set by a subclass, switches both the card size and the image.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.model.EditorialGroup;
import com.ixletor.tvbmytv.model.EditorialGroupEpisodeItem;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;

/**
 * A sideways-scrolling strip of episode stills of one editorial group (display type 2). The strip
 * is built once and kept until release().
 */
public class EditorialGroup2Row implements ListRow, ListRow.ListRowContext {
	Context context;
	ArrayList<EditorialGroupEpisodeItem> items;
	EditorialGroup group;
	ListEvent listEvent;
	/**
	 * False gives 16:9 video stills. EditorialGroup3Row sets it to true in its constructor, before
	 * any bind, to get 2:3 posters.
	 */
	boolean usePoster = false;
	View view;

	public EditorialGroup2Row(Context context, ArrayList<EditorialGroupEpisodeItem> items, EditorialGroup group, int headerIndex, ListEvent listEvent) {
		this.context = context;
		this.items = items;
		this.group = group;
		this.listEvent = listEvent;
	}

	public void release() {
		view = null;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.list_item_scroll_row, null);
			LinearLayout layout_items = (LinearLayout) view.findViewById(R.id.layout_items);
			for (EditorialGroupEpisodeItem item : items) {
				// Poster cards are 150 dp wide on a tablet and 110 dp on a phone; still cards are
				// 260 or 200 dp.
				int width = usePoster ? (App.isTablet ? 150 : 110) : (App.isTablet ? 260 : 200);
				EditorialItemType2Row.addEpisode(layout_items, item, App.dpToPx(width), usePoster, group, this, listEvent);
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
