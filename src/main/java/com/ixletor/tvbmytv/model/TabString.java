package com.ixletor.tvbmytv.model;

import java.io.Serializable;

/** A tab label with its text width and the width of its tab, in pixels. */
public class TabString implements Serializable {

	public String label;
	public float textLength;
	public float areaLength;
	public int count;

	public TabString(String label, float textLength, float areaLength) {
		this(label, textLength, areaLength, 0);
	}

	public TabString(String label, float textLength, float areaLength, int count) {
		this.label = label;
		this.textLength = textLength;
		this.areaLength = areaLength;
		this.count = count;
	}
}
