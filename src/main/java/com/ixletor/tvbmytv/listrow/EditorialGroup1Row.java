package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.model.EditorialGroup;
import com.ixletor.tvbmytv.model.EditorialGroupItem;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;

/**
 * A sideways-scrolling strip of programme posters of one editorial group (display type 1). The
 * strip is built once and kept, so its scroll position survives list scrolling, until release()
 * or, with forceReload, on every bind.
 */
public class EditorialGroup1Row implements ListRow, ListRow.ListRowContext {
	Context context;
	EditorialGroup group;
	ArrayList<? extends EditorialGroupItem> items;
	int headerIndex;
	ListEvent listEvent;
	int maxSize = Integer.MAX_VALUE;
	boolean forceReload = false;
	boolean changeTypeName = false;
	View view;

	public EditorialGroup1Row(Context context, EditorialGroup group, ArrayList<? extends EditorialGroupItem> items, int headerIndex, ListEvent listEvent) {
		this.context = context;
		this.group = group;
		this.items = items;
		this.headerIndex = headerIndex;
		this.listEvent = listEvent;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public void setForceReload(boolean forceReload) {
		this.forceReload = forceReload;
	}

	/**
	 * With true the row reports a view type of its own (the name plus its header's index), so
	 * its view is never handed to another strip.
	 */
	public void setChangeTypeName(boolean changeTypeName) {
		this.changeTypeName = changeTypeName;
	}

	public void release() {
		view = null;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (view == null || forceReload) {
			view = LayoutInflater.from(context).inflate(R.layout.list_item_scroll_row, null);
			LinearLayout layout_items = (LinearLayout) view.findViewById(R.id.layout_items);
			for (int i = 0; i < items.size() && i < maxSize; i++) {
				EditorialItemType1Row.addProgramme(layout_items, items.get(i), App.dpToPx(App.isTablet ? 150 : 110), group, this, listEvent);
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
		return changeTypeName ? getClass().getSimpleName() + headerIndex : getClass().getSimpleName();
	}
}
