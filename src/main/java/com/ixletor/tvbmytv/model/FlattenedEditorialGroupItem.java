package com.ixletor.tvbmytv.model;

/**
 * A programme with its image and flags flattened into strings: a search result or a favourite.
 * Flags are "1" when set. It is an EditorialGroupItem, so the rows that list programmes take both.
 */
public class FlattenedEditorialGroupItem extends EditorialGroupItem {

	public String poster_ori;
	public String gotv_channel;
	public String sys_gotv_channel;
	public String is_pay;
	public String sys_is_pay;
	public String gocoin;
	public String sys_gocoin;
	public String possess_video;
	/** The text the item was found with. */
	public String matchField;

	public void setMatchField(String matchField) {
		this.matchField = matchField;
	}
}
