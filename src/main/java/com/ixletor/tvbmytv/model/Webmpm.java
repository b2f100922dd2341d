package com.ixletor.tvbmytv.model;

import java.io.Serializable;

/** A feature banner: type is video, live, programme, episode, editorial or link. */
public class Webmpm implements Serializable {

	public String type;
	public String type_item_id;
	public String programme_id;
	public String name;
	public String url;
	/** Banner picture URL. */
	public String image;
}
