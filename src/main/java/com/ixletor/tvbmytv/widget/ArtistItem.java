/*
 * Binds one artist map to a tile: setView looks up the tile's views in root, so it must run before
 * setValue, which writes the name and starts the photo load.
 */
package com.ixletor.tvbmytv.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.util.AppImageLoader;

import java.util.Map;

/**
 * Artist tile (photo and name) for an artist map with "name" and "image".
 */
public class ArtistItem extends ViewItem {
	public View container;
	ImageView img_artist;
	TextView txt_name;

	public ArtistItem(LinearLayout main) {
		super(main);
	}

	@Override
	public Integer setLayout() {
		return R.layout.part_artist_item;
	}

	@Override
	public void setView() {
		container = root.findViewById(R.id.layout_artist);
		img_artist = (ImageView) root.findViewById(R.id.img_artist);
		txt_name = (TextView) root.findViewById(R.id.txt_name);
	}

	public void setValue(Map target) {
		txt_name.setText(String.valueOf(target.get("name")));
		// A missing "name" shows as the text "null", and a missing "image" puts default_poster in
		// place instead of loading a photo.
		if (target.get("image") != null) {
			AppImageLoader.loadImg(target.get("image").toString(), img_artist);
		} else {
			img_artist.setImageResource(R.drawable.default_poster);
		}
	}
}
