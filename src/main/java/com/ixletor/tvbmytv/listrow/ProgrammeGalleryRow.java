package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.util.AppImageLoader;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;
import java.util.Map;

/**
 * A row of photo thumbnails (each photo is its urls map, "200" and "ori"), as many columns as the
 * snapshot tab puts in a row: 3 on a phone, 6 on a portrait tablet, 8 on a landscape one. A tap
 * sends "goGallery" with the photo's "200" url as targetId.
 */
public class ProgrammeGalleryRow implements ListRow, ListRow.ListRowContext {

	ArrayList<Map> photos;
	ListEvent listEvent;

	public ProgrammeGalleryRow(Context context, ArrayList<Map> photos, ListEvent listEvent) {
		this.photos = photos;
		this.listEvent = listEvent;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_row, null);
		}
		int columns = App.isTablet ? (App.me.isPortrait() ? 6 : 8) : 3;
		LinearLayout layout_items = (LinearLayout) convertView.findViewById(R.id.layout_items);
		layout_items.removeAllViews();
		for (int i = 0; i < Math.max(columns, photos.size()); i++) {
			ImageView img = (ImageView) LayoutInflater.from(context).inflate(R.layout.part_gallery_item, layout_items, false);
			layout_items.addView(img);
			if (i >= photos.size()) {
				img.setVisibility(View.INVISIBLE);
				continue;
			}
			final String url = photos.get(i).get("200").toString();
			AppImageLoader.loadImg(url, img);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("action", "goGallery");
					bundle.putString("targetId", url);
					listEvent.onRowBtnClick(v, ProgrammeGalleryRow.this, bundle);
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
		return getClass().getSimpleName();
	}
}
