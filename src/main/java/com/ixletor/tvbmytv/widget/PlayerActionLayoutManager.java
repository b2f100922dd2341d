package com.ixletor.tvbmytv.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;

import java.util.ArrayList;

/**
 * The panel laid over the player screen to pick a subtitle, an audio channel or a quality. The
 * current choice is shown in orange; a pick ("pos") hides the panel, as does a tap outside it.
 */
public class PlayerActionLayoutManager {

	public interface OnClickListener {
		void OnClick(View v, Bundle bundle);
	}

	View root;

	public PlayerActionLayoutManager(View root) {
		this.root = root;
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		hide();
	}

	public void setAction(String title, ArrayList<String> items, int selected, final OnClickListener listener) {
		((TextView) root.findViewById(R.id.text_select_title)).setText(title);
		LinearLayout layout_select_items = (LinearLayout) root.findViewById(R.id.layout_select_items);
		layout_select_items.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			TextView text = (TextView) LayoutInflater.from(root.getContext()).inflate(R.layout.part_buy_method_item, layout_select_items, false);
			text.setText(items.get(i));
			text.setTextColor(root.getResources().getColor(i == selected ? R.color.orange : R.color.white));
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

	public void show() {
		root.setVisibility(View.VISIBLE);
	}

	public void hide() {
		root.setVisibility(View.GONE);
	}
}
