package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import com.ixletor.tvbmytv.app.App;
import com.redso.androidbase.widget.list.ListEvent;

/**
 * A 1 dp separator line in the given colour.
 */
public class SepRow extends DummyHeightRow {

	public SepRow(Context context, String color, ListEvent listEvent) {
		super(context, color, App.dpToPx(1));
	}
}
