// Stand-in for the redso androidbase list library (com.redso.androidbase.widget.list.ListRowAdapter):
// a ListView adapter over a list of ListRows, one view type per name in rowTypeList.
package com.redso.androidbase.widget.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ListRowAdapter extends BaseAdapter {

	ListView listView;
	ArrayList<ListRow> rows;
	ListEvent event;
	ArrayList<String> rowTypeList;
	boolean isReuse = true;
	int typeCount = -1;

	public ListRowAdapter(ListView listView, ArrayList<ListRow> rows, ListEvent event, ArrayList<String> rowTypeList) {
		this.listView = listView;
		this.rows = rows;
		this.event = event;
		this.rowTypeList = rowTypeList;
	}

	/** With reuse off every row builds a new view each time. */
	public void setIsReuse(boolean isReuse) {
		this.isReuse = isReuse;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Read by the ListView once, when the adapter is set: the count is kept from then on. */
	@Override
	public int getViewTypeCount() {
		if (typeCount < 0) {
			typeCount = Math.max(1, rowTypeList.size());
		}
		return typeCount;
	}

	/** A row whose name is not registered gets no recycled view. */
	@Override
	public int getItemViewType(int position) {
		int type = rowTypeList.indexOf(rows.get(position).getViewTypeName());
		return type < 0 || type >= getViewTypeCount() ? IGNORE_ITEM_VIEW_TYPE : type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListRow row = rows.get(position);
		if (!isReuse || getItemViewType(position) == IGNORE_ITEM_VIEW_TYPE) {
			convertView = null;
		}
		if (row instanceof ListRow.ListRowContext) {
			return ((ListRow.ListRowContext) row).getView(listView.getContext(), convertView);
		}
		return row.getView(convertView);
	}
}
