package com.ixletor.tvbmytv.model;

import java.io.Serializable;

/** A display type 4 editorial group shown as one banner; parsed from the group's JSON. */
public class EditorialGroupBannerItem implements Serializable {

	public String editorial_group_id;
	public String editorial_group_name;
	public String editorial_label;
}
