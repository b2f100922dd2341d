package com.ixletor.tvbmytv.model;

import java.io.Serializable;

/** A migration notice with its promo video. */
public class Migration implements Serializable {

	public String message;
	/** 1 when the migration applies to the country asked about. */
	public int show;
	public String video_path;
	/** 1 when the "later" button is offered. */
	public int show_later_btn;

	public String getVideoPath() {
		return video_path == null ? "" : video_path;
	}
}
