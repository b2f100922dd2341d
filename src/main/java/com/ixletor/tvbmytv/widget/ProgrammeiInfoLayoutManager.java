/*
 * Drives a pick-list overlay and a separate info panel for episode i-info. The constructor sets
 * the fixed title and starts hidden. setMethod rebuilds one row per string, and each row hides the
 * overlay and hands its index to the listener as "pos". bindiInfo writes into whatever panel view
 * it is given.
 */
package com.ixletor.tvbmytv.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.model.ProgrammeiInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * The i-info of an episode (places, songs, recipes): show() lists the entries, a pick ("pos")
 * goes to the listener, and bindiInfo fills the info panel with the entry and slides it up.
 */
public class ProgrammeiInfoLayoutManager {

	public interface OnClickListener {
		void OnClick(View v, Bundle bundle);
	}

	View root;

	public ProgrammeiInfoLayoutManager(View root) {
		this.root = root;
		// A tap on root itself, outside any row, hides the overlay; a tap on a row goes to that
		// row's own listener instead.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		((TextView) root.findViewById(R.id.text_select_title)).setText(R.string.TXT_iInfo);
		hide();
	}

	public void setMethod(ArrayList<String> infos, final OnClickListener listener) {
		LinearLayout layout_select_items = (LinearLayout) root.findViewById(R.id.layout_select_items);
		layout_select_items.removeAllViews();
		for (int i = 0; i < infos.size(); i++) {
			TextView text = (TextView) LayoutInflater.from(root.getContext()).inflate(R.layout.part_buy_method_item, layout_select_items, false);
			text.setText(infos.get(i));
			// The index is copied into a final local so each row's listener keeps its own
			// position, e.g. the third row sends pos 2.
			final int pos = i;
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
					Bundle bundle = new Bundle();
					bundle.putInt("pos", pos);
					listener.OnClick(v, bundle);
				}
			});
			layout_select_items.addView(text);
		}
	}

	/** The entry's label as title and every filled-in field of the item under it. */
	public void bindiInfo(String label, ProgrammeiInfo info, Map<String, String> item, View layout_info) {
		((TextView) layout_info.findViewById(R.id.text_info_title)).setText(label);
		String content = "";
		// Values are read in the map's own order, and null, empty and "0" fields are skipped, e.g.
		// {a: "Cafe", b: "", c: "0"} gives "Cafe"; trim then drops the last newline.
		for (Object value : item.values()) {
			if (value != null && value.toString().length() > 0 && !value.toString().equals("0")) {
				content += value + "\n";
			}
		}
		((TextView) layout_info.findViewById(R.id.text_info_content)).setText(content.trim());
		// Slides the panel to translationY 0 over 300 ms with a slight overshoot, so the panel
		// only visibly moves if it starts offset.
		ViewPropertyAnimator.animate(layout_info).setDuration(300).translationY(0).setInterpolator(new OvershootInterpolator(0.5f));
	}

	public void show() {
		root.setVisibility(View.VISIBLE);
	}

	public void hide() {
		root.setVisibility(View.GONE);
	}
}
