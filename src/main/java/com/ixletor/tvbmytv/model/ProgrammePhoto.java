package com.ixletor.tvbmytv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of a photo list in the content JSON: {"image_url": {"ori": url, "200": url, "128": url}}.
 */
public class ProgrammePhoto implements Serializable {

	public ImageUrl image_url;

	public static class ImageUrl implements Serializable {
		public String ori;
		@SerializedName("200")
		public String _200;
		@SerializedName("128")
		public String _128;

		public String get(String size) {
			if ("200".equals(size)) return _200;
			if ("128".equals(size)) return _128;
			return ori;
		}
	}

	/** The URL of the given size ("ori", "200", "128") of the first photo, or "" when there is none. */
	public static String getUrl(List<ProgrammePhoto> photos, String size) {
		if (photos == null || photos.size() == 0 || photos.get(0).image_url == null) return "";
		String url = photos.get(0).image_url.get(size);
		return url == null ? "" : url;
	}
}
