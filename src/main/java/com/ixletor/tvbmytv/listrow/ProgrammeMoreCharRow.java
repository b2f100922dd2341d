package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;
import java.util.Map;

/**
 * One character of the characters tab, from its "cast_infos" (one entry per language, each with
 * "name", "id" and "character", the role played); entry langPos is shown. A tap opens or closes
 * the role and sends "goChar" with the new "selected" state.
 */
public class ProgrammeMoreCharRow implements ListRow, ListRow.ListRowContext {

	public ArrayList<Map> cast_infos;
	public int langPos = 0;
	public View convertView;
	public boolean selected;
	ListEvent listEvent;

	public ProgrammeMoreCharRow(Context context, Map castInfo, ListEvent listEvent) {
		this.cast_infos = (ArrayList<Map>) castInfo.get("cast_infos");
		this.listEvent = listEvent;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_programme_more_char_row, null);
		}
		this.convertView = convertView;
		Map info = cast_infos.get(langPos);
		((TextView) convertView.findViewById(R.id.txt_name)).setText(String.valueOf(info.get("name")));
		((TextView) convertView.findViewById(R.id.txt_desc)).setText(info.get("character") == null ? "" : info.get("character").toString());
		convertView.findViewById(R.id.layout_detail).setVisibility(selected ? View.VISIBLE : View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selected = !selected;
				animate();
				Bundle bundle = new Bundle();
				bundle.putString("action", "goChar");
				bundle.putBoolean("selected", selected);
				listEvent.onRowBtnClick(v, ProgrammeMoreCharRow.this, bundle);
			}
		});
		return convertView;
	}

	/** Opens the role on screen if it is closed, closes it if open. */
	public void animate() {
		View layout_detail = convertView.findViewById(R.id.layout_detail);
		layout_detail.setVisibility(layout_detail.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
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
