/*
 * Search result item whose layout is part_search_other_item; ViewItem uses setLayout for the
 * layout and setView to bind it. setView finds the duration, caption, image and container views,
 * then fills the image and caption with a fixed URL and a fixed string, whatever target holds.
 */
package com.ixletor.tvbmytv.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.util.AppImageLoader;

public class OtherItem extends ViewItem {
	public TextView txt_duration,txt_caption;
	public ImageView img_other;
	public  Object target;
	public View container;
	/**
	 * Only stores the target; the views are not updated from it.
	 */
	public void setValue(Object target) {
		this.target = target;
	}
	
	public OtherItem(ViewGroup main) {
		super(main);
	}

	@Override
	public Integer setLayout() {
		return R.layout.part_search_other_item;
	}

	@Override
	public void setView() {
		txt_duration=(TextView)root.findViewById(R.id.txt_duration);
		txt_caption=(TextView)root.findViewById(R.id.txt_caption);
		img_other=(ImageView)root.findViewById(R.id.img_other);
		// Exposed so callers can attach handlers to the whole item.
		container=root.findViewById(R.id.layout_other);
		// Fixed sample content
		AppImageLoader.loadImg("http://www.img-host.example/zb_users/upload/2014/12/2014120380982393.jpg", img_other);
		txt_caption.setText("\u912d\u4fca\u5f18 -\u300a\u718a\u8c93\u300b");
	}
}
