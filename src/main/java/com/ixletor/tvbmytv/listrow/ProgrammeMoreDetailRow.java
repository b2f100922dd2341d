/*
 * Binds the programme's poster and title, and builds one info text from a category line and the
 * synopsis, either of which may be absent.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.model.ProgrammeItem;
import com.ixletor.tvbmytv.util.AppImageLoader;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

/**
 * The basic info tab: the programme's poster, title, category and synopsis.
 */
public class ProgrammeMoreDetailRow implements ListRow, ListRow.ListRowContext {

	ProgrammeItem programmeItem;

	public ProgrammeMoreDetailRow(Context context, ProgrammeItem programmeItem, ListEvent listEvent) {
		this.programmeItem = programmeItem;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_programme_more_detail, null);
		}
		AppImageLoader.loadImg(programmeItem.getImageUrl("ori"), (ImageView) convertView.findViewById(R.id.img_poster));
		((TextView) convertView.findViewById(R.id.txt_title)).setText(programmeItem.getTitle());
		// Starts empty, so a programme with neither field shows blank text.
		String info = "";
		if (programmeItem.primary_cat_path != null) {
			// Two newlines separate the category line from the synopsis. When there is no
			// synopsis, the trim below removes them, so only the formatted category line shows.
			info += String.format(context.getString(R.string.TXT_Info_Category), programmeItem.primary_cat_path) + "\n\n";
		}
		if (programmeItem.synopsis != null) {
			// Appended after the category line, or stands alone when there is no category.
			info += programmeItem.synopsis;
		}
		((TextView) convertView.findViewById(R.id.txt_info)).setText(info.trim());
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
