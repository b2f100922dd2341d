/*
 * Shows one line of text with the date heading set through setLeftTitle, and refills a recycled
 * view on each bind.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

/**
 * The date heading above the programmes in portrait.
 */
public class LiveEPGDetailTitleRow implements ListRow, ListRow.ListRowContext {

	/**
	 * Starts empty, so a row bound before setLeftTitle shows blank text.
	 */
	String leftTitle = "";

	public LiveEPGDetailTitleRow(Context context, ListEvent listEvent) {
	}

	public void setLeftTitle(String leftTitle) {
		this.leftTitle = leftTitle;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			// Uses the list_text_row layout; only its text_title view is filled.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_text_row, null);
		}
		((TextView) convertView.findViewById(R.id.text_title)).setText(leftTitle);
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
