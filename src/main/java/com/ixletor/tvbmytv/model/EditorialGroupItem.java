package com.ixletor.tvbmytv.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A programme inside an editorial group. */
public class EditorialGroupItem implements Serializable {

	public String programme_id;
	public String title;
	/** Photo JSON as parsed; Common.parsePhotoJson replaces it with the URL of one size. */
	public Object programme_image;
	public ArrayList<ProgrammePhoto> poster_image;
	/** Set locally: the item shows whether it was watched. */
	public boolean isShowViewed;
}
