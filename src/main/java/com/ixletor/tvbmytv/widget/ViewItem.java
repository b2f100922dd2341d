package com.ixletor.tvbmytv.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A piece of layout added to a container: the constructor inflates setLayout() into main, keeps
 * it as root and lets the subclass look up its views in setView().
 */
public abstract class ViewItem {
	protected View root;

	public ViewItem(ViewGroup main) {
		root = LayoutInflater.from(main.getContext()).inflate(setLayout(), main, false);
		main.addView(root);
		setView();
	}

	public abstract Integer setLayout();

	public abstract void setView();

	public View getRoot() {
		return root;
	}
}
