/*
 * Only can_purchase and is_owned have getters, each returning its field as is; the remaining
 * fields are plain public data.
 */
package com.ixletor.tvbmytv.model;

import java.io.Serializable;

/** The member's purchase status of a programme. */
public class PooledStatus implements Serializable {

	public boolean can_purchase;
	public boolean is_owned;
	public boolean display_remain_time;
	public int coin_price;
	public int subscription_item_id;
	public String android_phone_purchase_id;

	public boolean canPurchase() {
		return can_purchase;
	}

	public boolean isOwned() {
		return is_owned;
	}
}
