package com.ixletor.tvbmytv.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A group of clips of a programme. */
public class ProgrammeVideoGroup implements Serializable {

	public String title;
	public ArrayList<ProgrammeVideo> videos;
	/** Set locally: all the clips are shown. */
	public boolean isExpand;

	/** The first clip marked as trailer, or null. */
	public ProgrammeVideo getTrailer() {
		if (videos == null) return null;
		for (ProgrammeVideo video : videos) {
			if (video.is_trailer) return video;
		}
		return null;
	}
}
