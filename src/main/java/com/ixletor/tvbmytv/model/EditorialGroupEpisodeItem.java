package com.ixletor.tvbmytv.model;

import java.io.Serializable;

/** An episode (video) inside an editorial group. */
public class EditorialGroupEpisodeItem implements Serializable {

	public String programme_id;
	public String video_id;
	public String title;
	/** Photo JSON as parsed; Common.parsePhotoJson replaces it with the URL of one size. */
	public Object programme_image;
	public Object video_image;
	/** Set locally: the item shows whether it was watched. */
	public boolean isShowViewed;
}
