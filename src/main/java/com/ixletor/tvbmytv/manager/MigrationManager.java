package com.ixletor.tvbmytv.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.activity.LandingActivity;
import com.ixletor.tvbmytv.activity.MigrationPlayerActivity;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.app.ServerLink;
import com.ixletor.tvbmytv.model.Migration;
import com.ixletor.tvbmytv.network.TVBServerTaskListener;
import com.redso.androidbase.util.network.ServerTaskManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The move to the new app, by country. GET_APP_UPGRADE says whether the migration applies to the
 * user's country: if so its promo video plays in MigrationPlayerActivity, which shows its message.
 * Otherwise the flow goes on at once through onLater.
 */
public class MigrationManager {
	public static boolean firstLoad = true;
	public static String country;

	public interface Callback {
		void onLater();
	}

	public static void handleCountry(final Activity act, String country, final Callback cb) {
		HashMap<String, String> params = App.me.serverParams();
		params.put("country", country);
		new ServerTaskManager().startTask(ServerLink.GET_APP_UPGRADE, params, new TVBServerTaskListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				Migration migration = json.get("content") instanceof Map
						? new Gson().fromJson(new Gson().toJson(json.get("content")), Migration.class) : null;
				if (migration != null && migration.show == 1) {
					Intent intent = new Intent(act, MigrationPlayerActivity.class);
					intent.putExtra("target", migration);
					act.startActivityForResult(intent, LandingActivity.CODE_MIGRATION);
				} else {
					cb.onLater();
				}
			}

			@Override
			public void onError(String result, String code, String msg) {
				cb.onLater();
			}
		});
	}

	/**
	 * Shows the migration's message. Upgrade opens the store; Later, offered when show_later_btn
	 * is 1, goes on through the callback. A migration without a message shows nothing.
	 */
	public static void showMessage(final Activity act, Migration migration, final Callback cb) {
		if (migration == null || migration.message == null || migration.message.equals("")) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(act).setCancelable(false).setMessage(migration.message)
				.setPositiveButton(act.getString(R.string.TXT_Upgrade), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixletor.tvbmytv")));
					}
				});
		if (migration.show_later_btn == 1) {
			builder.setNegativeButton(act.getString(R.string.TXT_Later), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cb.onLater();
				}
			});
		}
		builder.show();
	}
}
