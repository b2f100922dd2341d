// Stand-in for the redso androidbase list library (com.redso.androidbase.widget.list.ListRow):
// one row of a ListRowAdapter list, written from the rows in src that implement it.
package com.redso.androidbase.widget.list;

import android.content.Context;
import android.view.View;

public interface ListRow {

	View getView(View convertView);

	/** The adapter keys its view types (and view recycling) on this name. */
	String getViewTypeName();

	/** A row that needs a Context to build its view; the adapter calls this form instead. */
	interface ListRowContext {
		View getView(Context context, View convertView);
	}
}
