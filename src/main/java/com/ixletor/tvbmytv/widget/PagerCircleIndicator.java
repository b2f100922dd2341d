package com.ixletor.tvbmytv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * Row of page dots: the focused page shows the on-focus layout, every other page the
 * not-on-focus layout.
 */
public class PagerCircleIndicator extends LinearLayout {
	int size;
	int notOnFocusView;
	int onFocusView;

	public PagerCircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setNotOnFocusView(int layoutRes) {
		notOnFocusView = layoutRes;
	}

	public void setOnFocusView(int layoutRes) {
		onFocusView = layoutRes;
	}

	public void setFocus(int focus) {
		removeAllViews();
		for (int i = 0; i < size; i++) {
			LayoutInflater.from(getContext()).inflate(i == focus ? onFocusView : notOnFocusView, this);
		}
	}
}
