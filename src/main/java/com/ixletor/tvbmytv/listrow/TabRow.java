package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.widget.TabManager;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;

/**
 * A tab bar inside the list, built by a TabManager like the floating bar. A tap on another tab
 * sends "curTab" to the list.
 */
public class TabRow implements ListRow, ListRow.ListRowContext {

	public int curtab;
	ArrayList<String> labels;
	ListEvent listEvent;
	int maxWidth;
	boolean singleLine;
	int height = -1;
	Integer background;
	TabManager tabManager;

	public TabRow(Context context, ArrayList<String> labels, ListEvent listEvent, int curtab) {
		this(context, labels, listEvent, curtab, App.screenWidth(), true);
	}

	public TabRow(Context context, ArrayList<String> labels, ListEvent listEvent, int curtab, int maxWidth, boolean singleLine) {
		this.labels = labels;
		this.listEvent = listEvent;
		this.curtab = curtab;
		this.maxWidth = maxWidth;
		this.singleLine = singleLine;
	}

	public void setBackground(int color) {
		background = color;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** Marks tab pos as current, in the bar on screen too. */
	public void animateTo(int pos) {
		curtab = pos;
		if (tabManager != null) {
			tabManager.update(pos);
		}
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.part_tab_bar, null);
		}
		final LinearLayout root = (LinearLayout) convertView;
		if (background != null) {
			root.setBackgroundColor(background);
		}
		TabManager.Callback callback = new TabManager.Callback() {
			@Override
			public void onClick(Bundle b) {
				curtab = b.getInt("curTab");
				listEvent.onRowBtnClick(root, TabRow.this, b);
			}
		};
		// A recycled bar keeps its manager, which is rebuilt for this row's labels.
		tabManager = (TabManager) root.getTag();
		if (tabManager == null) {
			tabManager = new TabManager(context, root, callback, labels, maxWidth, height, singleLine);
			root.setTag(tabManager);
		} else {
			tabManager.init(context, root, callback, labels, maxWidth, height, singleLine);
		}
		tabManager.update(curtab);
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
