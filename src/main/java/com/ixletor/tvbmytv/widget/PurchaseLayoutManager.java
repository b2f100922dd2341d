package com.ixletor.tvbmytv.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.model.PooledStatus;

import java.util.ArrayList;

/**
 * The purchase panel laid over a programme or episode page. Its choices are numbered for
 * OnPurchase ("pos"): the methods given by setMethod come first (0 buys with GoCoins), then the
 * fixed choices "buy a pass" (1) and "subscribe" (2). A tap outside the choices hides the panel.
 */
public class PurchaseLayoutManager {

	public interface OnPurchaseListener {
		void OnPurchase(Bundle bundle);

		void OnPurchaseSuccess();

		void onPurchaseMarked(String subscription_id, String subscription_type, String reference_number, String googleProductId, int status);

		void onPurchaseConfirmed(String subscription_id, String subscription_type, String googleProductId, int status);
	}

	View root;
	LinearLayout layout_method;
	OnPurchaseListener listener;

	public PurchaseLayoutManager(View root, OnPurchaseListener listener) {
		this.root = root;
		this.listener = listener;
		layout_method = (LinearLayout) root.findViewById(R.id.layout_method);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		bindChoice(root.findViewById(R.id.btn_buy_pass), 1);
		bindChoice(root.findViewById(R.id.btn_subscribe), 2);
		hide();
	}

	void bindChoice(View view, final int pos) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("pos", pos);
				listener.OnPurchase(bundle);
			}
		});
	}

	/** Replaces the method choices; an empty list leaves only the fixed choices. */
	public void setMethod(ArrayList<String> methods) {
		layout_method.removeAllViews();
		for (int i = 0; i < methods.size(); i++) {
			TextView text = (TextView) LayoutInflater.from(root.getContext()).inflate(R.layout.part_buy_method_item, layout_method, false);
			text.setText(methods.get(i));
			bindChoice(text, i);
			layout_method.addView(text);
		}
	}

	public void show() {
		root.setVisibility(View.VISIBLE);
	}

	public void hide() {
		root.setVisibility(View.GONE);
	}

	/**
	 * Asks the member to confirm the coin price; on yes the purchase is made through the
	 * PurchaseManager, which tells this panel's listener when it succeeds.
	 */
	public void confirmPurchaseWithCoin(final PurchaseManager purchaseManager, final Activity act, final PooledStatus pooledStatus) {
		new AlertDialog.Builder(act)
				.setMessage(String.format(act.getString(R.string.TXT_MSG_Buy_Confirm), pooledStatus.coin_price))
				.setPositiveButton(R.string.TXT_Confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						purchaseManager.buyWithCoin(act, pooledStatus, PurchaseLayoutManager.this);
					}
				})
				.setNegativeButton(R.string.TXT_Cancel, null)
				.show();
	}
}
