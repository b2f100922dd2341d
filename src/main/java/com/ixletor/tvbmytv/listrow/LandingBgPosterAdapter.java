package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.util.AppImageLoader;

import java.util.ArrayList;

/**
 * Endless poster column for the landing background. The count is unbounded so a column can
 * start at any row and keep scrolling; row n shows poster n modulo the list, or the default
 * poster while the list is empty.
 */
public class LandingBgPosterAdapter extends BaseAdapter {
	Context context;
	ArrayList<String> urls;

	public LandingBgPosterAdapter(Context context, ArrayList<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	public void setData(ArrayList<String> urls) {
		this.urls = urls;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return urls.isEmpty() ? null : urls.get(position % urls.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = (ImageView) convertView;
		if (img == null) {
			img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Posters are 2:3, as wide as the column.
			img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, parent.getLayoutParams().width * 3 / 2));
		}
		String url = (String) getItem(position);
		if (url == null) {
			img.setImageResource(R.drawable.default_poster);
		} else {
			AppImageLoader.loadImg(url, img);
		}
		return img;
	}
}
