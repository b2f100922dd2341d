package com.ixletor.tvbmytv.listrow;

import android.content.Context;

import com.ixletor.tvbmytv.model.EditorialGroup;
import com.ixletor.tvbmytv.model.EditorialGroupEpisodeItem;
import com.redso.androidbase.widget.list.ListEvent;

import java.util.ArrayList;

/**
 * The strip of an episode group (display type 3): its episodes, each shown with its programme
 * poster.
 */
public class EditorialGroup3Row extends EditorialGroup2Row {

	public EditorialGroup3Row(Context context, EditorialGroup group, ArrayList<EditorialGroupEpisodeItem> items, int headerIndex, ListEvent listEvent) {
		super(context, items, group, headerIndex, listEvent);
		usePoster = true;
	}
}
