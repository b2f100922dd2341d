/*
 * A one-line text row for ListRow lists. getView inflates or reuses list_custom_text_row and sets
 * every property again on each call. A tap reports to listEvent with this row and a bundle. The
 * getView overload without a context gives no view.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

/**
 * One line of text in the given size (sp), colour and gravity. With an action, a tap sends that
 * action with the text as "keyword"; without one the line is a plain label.
 */
public class CustomTextRow implements ListRow, ListRow.ListRowContext {

	String text;
	ListEvent listEvent;
	/**
	 * Given to setTextSize(float), so the value is in sp.
	 */
	int textSize;
	int color;
	String action;
	int gravity;

	public CustomTextRow(Context context, String text, ListEvent listEvent, int textSize, int color, String action) {
		// The default gravity is left-aligned and vertically centred.
		this(context, text, listEvent, textSize, color, action, Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	public CustomTextRow(Context context, String text, ListEvent listEvent, int textSize, int color, String action, int gravity) {
		this.text = text;
		this.listEvent = listEvent;
		this.textSize = textSize;
		this.color = color;
		this.action = action;
		this.gravity = gravity;
	}

	@Override
	public View getView(Context context, View convertView) {
		// A reused convertView may hold another row's text, colour and listener, so every property
		// below is set again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_custom_text_row, null);
		}
		TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
		txt_title.setText(text);
		txt_title.setTextSize(textSize);
		txt_title.setTextColor(color);
		txt_title.setGravity(gravity);
		// Clears a listener a reused view may carry from an action row; setOnClickListener had
		// also made it clickable.
		if (action == null) {
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		} else {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("action", action);
					// The receiver gets the displayed text itself as the keyword.
					bundle.putString("keyword", text);
					listEvent.onRowBtnClick(v, CustomTextRow.this, bundle);
				}
			});
		}
		return convertView;
	}

	@Override
	public View getView(View convertView) {
		return null;
	}

	@Override
	public String getViewTypeName() {
		// All CustomTextRows share one type name, so the list can reuse their views for each
		// other.
		return getClass().getSimpleName();
	}
}
