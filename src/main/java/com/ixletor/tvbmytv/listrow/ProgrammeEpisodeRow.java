package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.tvbmytv.Common;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.model.PooledStatus;
import com.ixletor.tvbmytv.model.ProgrammeItem;
import com.ixletor.tvbmytv.model.ProgrammeVideo;
import com.ixletor.tvbmytv.util.AppImageLoader;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

import java.util.ArrayList;
import java.util.Map;

/**
 * A row of setSize episodes of one tab: type 1 is catch-up (each shows when it expires), type 2
 * is VOD. Each entry is one episode in all its languages; the app's language is shown. Slots past the data
 * stay empty so the episodes keep their column width. A tap sends "goEpisodeItem".
 */
public class ProgrammeEpisodeRow implements ListRow, ListRow.ListRowContext {

	ArrayList<ArrayList<ProgrammeVideo>> data;
	int type;
	PooledStatus pooledStatus;
	boolean showEpisodeNo;
	ListEvent listEvent;
	int size = 1;
	ProgrammeItem programmeItem;

	public ProgrammeEpisodeRow(Context context, ArrayList<ArrayList<ProgrammeVideo>> data, int type, boolean showEpisodeNo, ListEvent listEvent) {
		this(context, data, type, null, showEpisodeNo, listEvent);
	}

	public ProgrammeEpisodeRow(Context context, ArrayList<ArrayList<ProgrammeVideo>> data, int type, PooledStatus pooledStatus, boolean showEpisodeNo, ListEvent listEvent) {
		this.data = data;
		this.type = type;
		this.pooledStatus = pooledStatus;
		this.showEpisodeNo = showEpisodeNo;
		this.listEvent = listEvent;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/** The programme's poster stands in for an episode without an image. */
	public void setProgramme(ProgrammeItem programmeItem) {
		this.programmeItem = programmeItem;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_row, null);
		}
		LinearLayout layout_items = (LinearLayout) convertView.findViewById(R.id.layout_items);
		layout_items.removeAllViews();
		for (int i = 0; i < size; i++) {
			View cell = LayoutInflater.from(context).inflate(R.layout.part_programme_episode_item, layout_items, false);
			layout_items.addView(cell);
			if (i >= data.size()) {
				cell.setVisibility(View.INVISIBLE);
				continue;
			}
			final ArrayList<ProgrammeVideo> item = data.get(i);
			ProgrammeVideo video = item.get(Common.getLangArray(item));
			String image = video.getImage("200");
			if (image.length() == 0 && programmeItem != null) {
				image = programmeItem.getImageUrl("ori");
			}
			AppImageLoader.loadImg(image, (ImageView) cell.findViewById(R.id.img));
			((TextView) cell.findViewById(R.id.txt_title)).setText(getTitle(video, showEpisodeNo));
			TextView txt_info = (TextView) cell.findViewById(R.id.txt_info);
			if (type == 1 && video.expire_at != null) {
				txt_info.setText(String.format(context.getString(R.string.TXT_Expire_At), video.expire_at));
			} else {
				txt_info.setVisibility(View.GONE);
			}
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listEvent.onRowBtnClick(v, ProgrammeEpisodeRow.this, getEpisodeBundle(item));
				}
			});
		}
		return convertView;
	}

	/** "Episode 3 - Title" when episode numbers are shown and both parts exist. */
	static String getTitle(ProgrammeVideo video, boolean showEpisodeNo) {
		String title = video.title == null ? "" : video.title;
		if (!showEpisodeNo) {
			return title;
		}
		String no = video.getEpisodeNumberDisplay();
		return no.length() > 0 && title.length() > 0 ? no + " - " + title : no + title;
	}

	/**
	 * "goEpisodeItem" with the episode's id and, as targetId, its playable id: the first video
	 * of the first resource container, read by Gson as a Double (12345.0 gives "12345").
	 */
	static Bundle getEpisodeBundle(ArrayList<ProgrammeVideo> item) {
		Bundle bundle = new Bundle();
		bundle.putString("action", "goEpisodeItem");
		try {
			ArrayList<Map> videos = (ArrayList<Map>) item.get(0).resource_containers.get(0).get("videos");
			bundle.putString("targetId", "" + ((Double) videos.get(0).get("id")).intValue());
		} catch (Exception e) {
		}
		bundle.putString("episodeId", "" + item.get(0).episode_id);
		return bundle;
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
