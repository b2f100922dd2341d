package com.ixletor.tvbmytv.model;

import java.io.Serializable;

/** A category; listing_type "programme" lists programmes with a filter. */
public class CategoryItem implements Serializable {

	public String path;
	public String name;
	public String listing_type;

	public String getName() {
		return name;
	}
}
