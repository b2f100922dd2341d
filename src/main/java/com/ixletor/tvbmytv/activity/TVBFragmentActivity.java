package com.ixletor.tvbmytv.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.ixletor.tvbmytv.model.ForceUpdate;
import com.cydara.member.app.mytv.MyTVMembership;
import com.redso.androidbase.util.network.ServerTaskManager;

/**
 * Base of every screen: keeps App.curAct, tells whether the screen came back from the background,
 * and holds the server task manager and the sign-in and update checks the screens share.
 */
public class TVBFragmentActivity extends AppCompatActivity {
	/** Set before a screen finishes to hand over to another one, rather than to leave the app. */
	public static boolean isQuit = false;
	public boolean isLogin = false;
	/** True from an onStart that brought the app back from the background until the next onStart. */
	public boolean isFromBg = false;
	/** Whether the watch-resume banner was already offered (the intent extra of that name). */
	public boolean isWatchResumeShow = false;
	public boolean isBackPressed = false;
	public ServerTaskManager stm = new ServerTaskManager();

	static int startedCount = 0;
	boolean wasStopped = false;

	public TVBFragmentActivity me() {
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isWatchResumeShow = getIntent().getBooleanExtra("isWatchResumeShow", false);
	}

	/** Creates the screen with its layout. Calls the framework's onCreate, not this class's. */
	public void onCreate(Bundle savedInstanceState, int layoutRes) {
		super.onCreate(savedInstanceState);
		isWatchResumeShow = getIntent().getBooleanExtra("isWatchResumeShow", false);
		setContentView(layoutRes);
	}

	@Override
	protected void onStart() {
		super.onStart();
		isFromBg = wasStopped && startedCount == 0;
		startedCount++;
	}

	@Override
	public void onResume() {
		App.curAct = this;
		// The programme history changed since the side menu was built: its rows are rebuilt.
		if (App.isNeedRefreshMenu && this instanceof TVBDrawerFragmentActivity) {
			App.isNeedRefreshMenu = false;
			((TVBDrawerFragmentActivity) this).initMenu();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		startedCount--;
		wasStopped = true;
	}

	/** The settings ask for a restart (a new language): the landing screen starts a new task. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (App.quitApp && App.restartApp) {
			App.quitApp = false;
			App.restartApp = false;
			Intent intent = new Intent(App.me, LandingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			App.me.startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		isBackPressed = true;
		super.onBackPressed();
	}

	/** Opens the member sign-in. */
	void login() {
		MyTVMembership.presentMembershipActivity(me(), 10001);
	}

	/** A required update leaves the app, by the store or not; otherwise the ad config is loaded. */
	public void checkForceUpgrade() {
		App.me.checkForceUpdate(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != 1) {
					getSpecialProg();
					return;
				}
				new AlertDialog.Builder(me()).setCancelable(false).setMessage(((ForceUpdate) msg.obj).message)
						.setPositiveButton(getString(R.string.TXT_Upgrade), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixletor.tvbmytv")));
								isQuit = true;
								finish();
							}
						}).setNegativeButton(getString(R.string.TXT_Cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								isQuit = true;
								finish();
							}
						}).show();
			}
		});
	}

	/** Loads the ad config, which lists the special programmes. */
	void getSpecialProg() {
		App.me.getAdApi(null);
	}

	/** A splash ad over the screen. The ad service never has one to show, so nothing appears. */
	public void addSplashAd(String adUnit, Bundle adBundle) {
	}
}
