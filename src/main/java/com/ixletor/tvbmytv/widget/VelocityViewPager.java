package com.ixletor.tvbmytv.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * Pager type of a field CategoryFragment declares; nothing creates one.
 */
public class VelocityViewPager extends ViewPager {
	public VelocityViewPager(Context context) {
		super(context);
	}
}
