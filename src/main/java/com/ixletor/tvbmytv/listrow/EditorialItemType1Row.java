package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.model.EditorialGroup;
import com.ixletor.tvbmytv.model.EditorialGroupItem;
import com.ixletor.tvbmytv.model.FlattenedEditorialGroupItem;
import com.ixletor.tvbmytv.util.AppImageLoader;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;

/**
 * One row of programme posters, as many per row as every caller puts in a row: 2 on a phone, 4
 * on a tablet in portrait, 6 in landscape. A tap sends "goEditorialItem" with the programme's
 * targetId.
 */
public class EditorialItemType1Row implements ListRow, ListRow.ListRowContext {
	Context context;
	ArrayList<? extends EditorialGroupItem> items;
	ListEvent listEvent;

	public EditorialItemType1Row(Context context, ArrayList<? extends EditorialGroupItem> items, ListEvent listEvent) {
		this.context = context;
		this.items = items;
		this.listEvent = listEvent;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_row, null);
		}
		LinearLayout layout_items = (LinearLayout) convertView.findViewById(R.id.layout_items);
		layout_items.removeAllViews();
		int num = App.isTablet ? (App.me.isPortrait() ? 4 : 6) : 2;
		for (EditorialGroupItem item : items) {
			addProgramme(layout_items, item, App.screenWidth() / num, null, this, listEvent);
		}
		return convertView;
	}

	@Override
	public View getView(View convertView) {
		return getView(context, convertView);
	}

	@Override
	public String getViewTypeName() {
		return getClass().getSimpleName();
	}

	/**
	 * Adds a poster card of the given width to the container. With a group the tap also carries
	 * the group, which opens the detail screen in that editorial context.
	 */
	static void addProgramme(ViewGroup container, EditorialGroupItem item, int width, final EditorialGroup group, final ListRow row, final ListEvent listEvent) {
		View card = LayoutInflater.from(container.getContext()).inflate(R.layout.part_programme_item, container, false);
		card.getLayoutParams().width = width;
		ImageView img_poster = (ImageView) card.findViewById(R.id.img_poster);
		img_poster.getLayoutParams().height = (width - App.dpToPx(8)) * 3 / 2;
		String url = item.programme_image instanceof String ? (String) item.programme_image : null;
		if (item instanceof FlattenedEditorialGroupItem) {
			url = ((FlattenedEditorialGroupItem) item).poster_ori;
		}
		loadImg(url, img_poster);
		((TextView) card.findViewById(R.id.txt_title)).setText(item.title);
		if (item.isShowViewed && App.me.checkIsProgrammeInHistory(item.programme_id)) {
			card.findViewById(R.id.txt_viewed).setVisibility(View.VISIBLE);
		}
		final String targetId = id(item.programme_id);
		card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("action", "goEditorialItem");
				bundle.putString("targetId", targetId);
				if (group != null) {
					bundle.putSerializable("group", group);
				}
				listEvent.onRowBtnClick(v, row, bundle);
			}
		});
		container.addView(card);
	}

	/** An id as sent on: "1001.0", a number read back by Gson, becomes "1001". */
	static String id(String id) {
		return id == null ? null : App.trimId(id);
	}

	static void loadImg(String url, ImageView img) {
		if (url == null || url.equals("")) {
			img.setImageResource(R.drawable.default_poster);
		} else {
			AppImageLoader.loadImg(url, img);
		}
	}
}
