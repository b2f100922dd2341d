package com.ixletor.tvbmytv.fragment;

import com.ixletor.tvbmytv.Common;

/**
 * The programme's characters: the programme info screen (same "targetId" extra) opening on its
 * characters tab, once; the other tabs stay a tap away.
 */
public class ProgrammeCharFragment extends ProgrammeDetailMoreFragment {

	boolean isCharTabOpened = false;

	@Override
	public void addTabItem() {
		if (!isCharTabOpened && item_type.contains(Common.CAST)) {
			isCharTabOpened = true;
			curtab = item_type.indexOf(Common.CAST);
		}
		super.addTabItem();
	}
}
