/*
 * Fills one list row with episode cards, each an equal share of the screen width. It also provides
 * addEpisode, the card builder that EditorialGroup2Row uses for its strips. Each bind clears the
 * recycled row and adds one card per item. Each card has its own click handler, which reports the
 * trimmed video id and, when one is given, the group.
 */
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
import com.ixletor.tvbmytv.model.EditorialGroupEpisodeItem;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;

/**
 * One row of episode cards (EditorialGroupEpisodeItem): 1 on a phone, 3 on a tablet in portrait,
 * 4 in landscape, as the editorial group list puts them. A tap sends "goEpisodeItem" with the
 * video's targetId.
 */
public class EditorialItemType2Row implements ListRow, ListRow.ListRowContext {
	Context context;
	/**
	 * Held as Object and cast to EditorialGroupEpisodeItem while binding, so any other element
	 * type throws ClassCastException.
	 */
	ArrayList<Object> items;
	ListEvent listEvent;

	public EditorialItemType2Row(Context context, ArrayList<Object> items, ListEvent listEvent) {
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
		// Cards per row are 1 on a phone, 3 on a portrait tablet and 4 in landscape. For example,
		// a 1200 px portrait tablet gives 400 px cards.
		int num = App.isTablet ? (App.me.isPortrait() ? 3 : 4) : 1;
		for (Object item : items) {
			addEpisode(layout_items, (EditorialGroupEpisodeItem) item, App.screenWidth() / num, false, null, this, listEvent);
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
	 * Adds an episode card of the given width: the 16:9 video still, or with usePoster the
	 * programme poster. With a group the tap also carries the group.
	 */
	static void addEpisode(ViewGroup container, EditorialGroupEpisodeItem item, int width, boolean usePoster, final EditorialGroup group, final ListRow row, final ListEvent listEvent) {
		View card = LayoutInflater.from(container.getContext()).inflate(R.layout.part_programme_item, container, false);
		card.getLayoutParams().width = width;
		ImageView img_poster = (ImageView) card.findViewById(R.id.img_poster);
		// The image height follows the card width less 8 dp: 2:3 for posters, 16:9 for stills. For
		// a 400 px card where 8 dp is 16 px, a still is (400-16)*9/16 = 216 px tall.
		img_poster.getLayoutParams().height = usePoster ? (width - App.dpToPx(8)) * 3 / 2 : (width - App.dpToPx(8)) * 9 / 16;
		Object image = usePoster ? item.programme_image : item.video_image;
		// An image value that is not a String loads the default poster.
		EditorialItemType1Row.loadImg(image instanceof String ? (String) image : null, img_poster);
		((TextView) card.findViewById(R.id.txt_title)).setText(item.title);
		// The viewed mark appears only when the history holds a progress above 0 for this video.
		if (item.isShowViewed && App.me.checkVideoHistoryReturnProgress(item.video_id) > 0) {
			card.findViewById(R.id.txt_viewed).setVisibility(View.VISIBLE);
		}
		final String targetId = EditorialItemType1Row.id(item.video_id);
		card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("action", "goEpisodeItem");
				bundle.putString("targetId", targetId);
				if (group != null) {
					bundle.putSerializable("group", group);
				}
				listEvent.onRowBtnClick(v, row, bundle);
			}
		});
		container.addView(card);
	}
}
