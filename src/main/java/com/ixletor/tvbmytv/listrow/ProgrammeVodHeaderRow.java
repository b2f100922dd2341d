/*
 * Fills the VOD header from a PooledStatus, checking ownership before purchasability to pick the
 * title text and the buy button's visibility. The status and the event sink are fixed at
 * construction and read on every bind.
 */
package com.ixletor.tvbmytv.listrow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.model.PooledStatus;
import com.redso.androidbase.widget.list.ListEvent;
import com.redso.androidbase.widget.list.ListRow;

/**
 * Heads the VOD tab with the member's purchase status: a programme that can be bought shows a
 * buy button, which sends "buyVOD"; one already owned says so.
 */
public class ProgrammeVodHeaderRow implements ListRow, ListRow.ListRowContext {

	PooledStatus pooledStatus;
	ListEvent listEvent;

	public ProgrammeVodHeaderRow(Context context, PooledStatus pooledStatus, ListEvent listEvent) {
		this.pooledStatus = pooledStatus;
		this.listEvent = listEvent;
	}

	@Override
	public View getView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_programme_vod_header, null);
		}
		TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
		View btn_buy = convertView.findViewById(R.id.btn_buy);
		// Ownership wins: an owned programme hides the button even if can_purchase is also true.
		if (pooledStatus.isOwned()) {
			txt_title.setText(R.string.TXT_Purchased);
			btn_buy.setVisibility(View.GONE);
		} else {
			txt_title.setText(R.string.TXT_Vod_Buy_Hint);
			// Not owned: the hint text shows, with the button only when canPurchase is true.
			btn_buy.setVisibility(pooledStatus.canPurchase() ? View.VISIBLE : View.GONE);
		}
		// Set on every bind, so a recycled view reports this row, not the one it last showed.
		btn_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("action", "buyVOD");
				listEvent.onRowBtnClick(v, ProgrammeVodHeaderRow.this, bundle);
			}
		});
		return convertView;
	}

	@Override
	public View getView(View convertView) {
		return null;
	}

	@Override
	public String getViewTypeName() {
		return getClass().getSimpleName();
	}
}
