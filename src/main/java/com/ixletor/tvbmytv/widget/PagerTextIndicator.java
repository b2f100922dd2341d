package com.ixletor.tvbmytv.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Indicator type of a field CategoryFragment declares; nothing creates one.
 */
public class PagerTextIndicator extends LinearLayout {
	public PagerTextIndicator(Context context) {
		super(context);
	}
}
