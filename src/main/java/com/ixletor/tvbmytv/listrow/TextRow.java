/*
 * Shows one line of text in a list row, applying size, colour and left margin only when each has
 * been given a value. The setters can be called after construction and take effect on the next
 * bind.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

/**
 * A row of plain text. Size (sp), colour and left margin are optional; 0 keeps the layout's own.
 */
public class TextRow implements ListRow, ListRow.ListRowContext {

	String text;
	int textSize;
	int color;
	/**
	 * -1 means unset, since 0 is a valid margin; that is why getView checks >= 0 instead of != 0.
	 */
	int leftMargin = -1;

	public TextRow(Context context, String text, ListEvent listEvent) {
		this(context, text, 0, listEvent);
	}

	public TextRow(Context context, String text, int textSize, ListEvent listEvent) {
		this.text = text;
		this.textSize = textSize;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setLeftMargin(int px) {
		this.leftMargin = px;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_text_row, null);
		}
		TextView text_title = (TextView) convertView.findViewById(R.id.text_title);
		text_title.setText(text);
		if (textSize != 0) {
			text_title.setTextSize(textSize);
		}
		if (color != 0) {
			text_title.setTextColor(color);
		}
		// The margin is written straight into the view's existing params, so its parent in
		// list_text_row must be a LinearLayout or the cast fails.
		if (leftMargin >= 0) {
			((LinearLayout.LayoutParams) text_title.getLayoutParams()).leftMargin = leftMargin;
		}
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
