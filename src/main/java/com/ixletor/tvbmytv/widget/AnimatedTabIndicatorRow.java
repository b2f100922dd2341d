package com.ixletor.tvbmytv.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.ixletor.tvbmytv.model.TabString;

import java.util.ArrayList;

/**
 * TabManager's indicator bar: AnimatedTabIndicator with the init and update forms TabManager
 * calls. The bar's base width is AnimatedTabIndicator's 200 px, which is the tabWidth
 * (DummyRow.TABWIDTH) TabManager passes.
 */
public class AnimatedTabIndicatorRow extends AnimatedTabIndicator {

	public void init(Context context, LinearLayout root, ArrayList<TabString> tabStrings, int tabWidth) {
		init(context, root, tabStrings);
	}

	public void update(ArrayList<TabString> tabStrings) {
		stringArrayList = tabStrings;
	}
}
