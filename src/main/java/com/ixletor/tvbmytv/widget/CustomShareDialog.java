/*
 * Shows a centred share dialog that lists installed apps able to receive an image SEND intent,
 * filtered to a fixed set of packages, plus one trailing row that copies to the clipboard. The
 * constructor puts the text, URL and image URL in static fields, which the static share helpers
 * read. showDialog fills mApps, creates the static dialog and attaches DialogAdapter. Tapping a
 * row picks a helper by package name; most helpers dismiss the dialog before starting their intent
 * or WeChat request, so showDialog must run before them.
 */
package com.ixletor.tvbmytv.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.plus.PlusShare;
import com.ixletor.tvbmytv.R;
import com.ixletor.tvbmytv.app.App;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomShareDialog
{
	/**
	 * Static so the static share helpers can read them; each new instance overwrites the values,
	 * so the most recent construction is what gets shared.
	 */
	static String shareText;
	static String shareUrl;
	static String imageUrl;
	/**
	 * Assigned in showDialog; shareText, shareImage, shareGooglePlus, shareFacebook and
	 * shareWeChat call dismiss on it, so it must be set before they run.
	 */
	static Dialog dialog;
	Activity act;
	/**
	 * Row position indexes into this list; the position equal to its size is the extra clipboard
	 * row.
	 */
	List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
	/**
	 * Package names below are compared case-insensitively with ResolveInfo package names, both
	 * when filtering and when choosing a helper on click.
	 */
	final static String FB = "com.facebook.katana";
	final static String EMAIL = "com.google.android.email";
	final static String GMAIL = "com.google.android.gm";
	final static String GOOGLETALK = "com.google.android.talk";
	final static String WHATSAPP = "com.whatsapp";
	final static String MS = "com.tencent.mm";
	final static String LINE = "jp.naver.line.android";
	final static String GOOGLEPLUS = "com.google.android.apps.plus";
	final static String WEIBO = "";
	/**
	 * Matches this app's own package, so a listed entry from this app is labelled as the clipboard
	 * action and routed to copyText.
	 */
	final static String CLIPBOARD = "com.ixletor.tvbmytv";

	/**
	 * Only stores values; the activity kept here is the one the row click handler passes to the
	 * helpers.
	 */
	public CustomShareDialog(Activity act, String share, String imageUrl, String shareUrl)
	{
		Log.e("", "shareText "+share+ " shareURL "+shareUrl);
		CustomShareDialog.shareText = share;
		this.act = act;
		CustomShareDialog.shareUrl = shareUrl;
		CustomShareDialog.imageUrl = imageUrl;
	}

	/**
	 * Because && binds tighter than ||, the activity-name test applies only to Google+: its
	 * entries are kept unless the activity is the photos send alias, while the other listed
	 * packages are kept for any activity. Matches are appended to mApps, which this method does
	 * not clear.
	 */
	public void showAllShareApp(Activity act)
	{
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND, null);
		// The query uses an image MIME type, although most rows later send text/plain.
		shareIntent.setType("image/*");
		List<ResolveInfo> tempList = act.getPackageManager().queryIntentActivities(shareIntent, 0);

		for (ResolveInfo info : tempList)
		{

			String packageName = info.activityInfo.packageName;
			if (packageName.equalsIgnoreCase(GOOGLEPLUS) && info.activityInfo.name != null && !info.activityInfo.name.equalsIgnoreCase("com.google.android.apps.photos.phone.SendContentActivityAlias")
					|| packageName.equalsIgnoreCase(WHATSAPP) || packageName.equalsIgnoreCase(LINE)
					|| packageName.equalsIgnoreCase(FB) || packageName.equalsIgnoreCase(EMAIL)
					|| packageName.equalsIgnoreCase(GMAIL) || packageName.equalsIgnoreCase(GOOGLETALK))
			{
				mApps.add(info);
			}
		}
	}

	public void showDialog(Activity act)
	{
		showAllShareApp(act);
		// Stored in the static field before any row can be tapped, so the helpers can dismiss it.
		dialog = new Dialog(act);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();

		WMLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		dialog.getWindow().setAttributes(WMLP);
		// A transparent window background removes the default dialog frame, so only dialog_share's
		// own drawing shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(true);

		dialog.setContentView(R.layout.dialog_share);
		dialog.show();
		ListView listView = (ListView) dialog.findViewById(R.id.list_view);
		DialogAdapter adapter = new DialogAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Minimal adapter that keeps no observers, so the ListView is not told when mApps changes
	 * after setAdapter; each row reads mApps when it is bound.
	 */
	class DialogAdapter implements ListAdapter
	{

		/**
		 * For example, with three matched apps the count is 4: positions 0 to 2 are apps and
		 * position 3 is the clipboard row.
		 */
		@Override
		public int getCount()
		{
			// One extra row at the end for copying to the clipboard
			return mApps.size() + 1;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Holder pattern: a new view caches its child views in the tag, and a recycled view
			// reuses them.
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				// Inflated with the application context and a null parent.
				convertView = ((LayoutInflater) App.me.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_share, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);

			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// A position below mApps.size() is an app row; any other position is the trailing
			// clipboard row with the launcher icon.
			if (mApps.size() > position)
			{
				holder.img.setImageDrawable(mApps.get(position).loadIcon(App.me.getPackageManager()));
				if (mApps.get(position).activityInfo.packageName.equalsIgnoreCase(CLIPBOARD))
				{
					holder.text.setText(R.string.TXT_COPY_To_Clipboard);
				}
				else
					holder.text.setText(mApps.get(position).loadLabel(App.me.getPackageManager()));
			}
			else
			{
				holder.img.setImageResource(R.drawable.ic_launcher);
				holder.text.setText(R.string.TXT_COPY_To_Clipboard);
			}

			// A new listener is set on every bind and captures this position, so a recycled row
			// acts for the row it now shows.
			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Same split as when binding: an app row picks a helper by package name,
					// otherwise the clipboard is used.
					if (mApps.size() > position)
					{
						String packageName = mApps.get(position).activityInfo.packageName;

						if (packageName.equalsIgnoreCase(GOOGLEPLUS))
						{
							shareGooglePlus(act, mApps.get(position));
						}
						else if (packageName.equalsIgnoreCase(WHATSAPP))
						{
							shareText(act, mApps.get(position));
						}
						else if (packageName.equalsIgnoreCase(LINE))
						{

							shareText(act, mApps.get(position));
						}
						else if (packageName.equalsIgnoreCase(FB))
						{
							shareFacebook(act, mApps.get(position), null);
						}
						else if (packageName.equalsIgnoreCase(MS))
						{
							// The WeChat timeline activity selects the timeline scene; any other
							// WeChat activity shares to a chat session.
							boolean isTimeLine = false;
							if (mApps.get(position).activityInfo.name.equalsIgnoreCase("com.tencent.mm.ui.tools.ShareToTimeLineUI"))
								isTimeLine = true;
							shareWeChat(act, mApps.get(position), isTimeLine, null);

						}
						else if (packageName.equalsIgnoreCase(EMAIL))
						{
							shareText(act, mApps.get(position));
						}
						else if (packageName.equalsIgnoreCase(GMAIL))
						{
							shareText(act, mApps.get(position));
						}
						else if (packageName.equalsIgnoreCase(GOOGLETALK))
						{
							shareText(act, mApps.get(position));
						}
						else if (packageName.equalsIgnoreCase("com.sina.weibo"))
						{
							shareImage(act, mApps.get(position), null);
						}
						else if (packageName.equalsIgnoreCase(CLIPBOARD))
						{
							copyText(act);
						}
						else
							shareText(act, mApps.get(position));
					}
					else
					{
						copyText(act);
					}
				}
			});
			return convertView;
		}

		@Override
		public int getItemViewType(int position)
		{
			return 1;
		}

		@Override
		public int getViewTypeCount()
		{
			return 1;
		}

		@Override
		public boolean isEmpty()
		{
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer)
		{

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{

		}

		@Override
		public boolean areAllItemsEnabled()
		{
			return false;
		}

		/**
		 * Returning false marks rows disabled for the ListView's own item handling; taps are
		 * handled by the OnClickListener set on each row view in getView.
		 */
		@Override
		public boolean isEnabled(int position)
		{
			return false;
		}

	}

	class ViewHolder
	{
		public TextView text;
		public ImageView img;
	}

	/**
	 * Sends shareText and shareUrl joined by one space (text "A" and URL "B" give "A B"); with a
	 * non-null appInfo the intent goes straight to that activity, otherwise the system resolves
	 * it.
	 */
	public static void shareText(Activity act, ResolveInfo appInfo)
	{
		dialog.dismiss();
		Intent sendIntent = new Intent();

		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText + " " + shareUrl);

		if (appInfo != null)
			sendIntent.setComponent(new ComponentName(appInfo.activityInfo.packageName, appInfo.activityInfo.name));
		sendIntent.setType("text/plain");
		act.startActivity(sendIntent);
	}

	/**
	 * Unlike the other helpers it leaves the dialog open, then confirms the copy with a short
	 * toast.
	 */
	public static void copyText(Activity act)
	{
		ClipboardManager clipboard = (ClipboardManager) App.me.getSystemService(Context.CLIPBOARD_SERVICE);
		android.content.ClipData clip = android.content.ClipData.newPlainText("label", shareText + " " + shareUrl);
		clipboard.setPrimaryClip(clip);
		Toast.makeText(App.me, R.string.TXT_COPIED, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The same "text URL" string goes into the title, subject and text extras; no component is
	 * set, so the system chooser lets the user pick the target.
	 */
	public static void shareImage(Activity act, ResolveInfo appInfo, Uri uri)
	{
		dialog.dismiss();
		Log.e("", "shareImage" + uri.toString());
		Intent sendIntent = new Intent();

		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("image/*");
		sendIntent.putExtra(Intent.EXTRA_TITLE, shareText + " " + shareUrl);
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareText + " " + shareUrl);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText + " " + shareUrl);
		Log.e("", "EXTRA_SUBJECT");
		act.startActivity(Intent.createChooser(sendIntent, "Share  using"));
	}

	/**
	 * Builds the intent with the Google Play services PlusShare builder instead of a component
	 * name.
	 */
	public static void shareGooglePlus(Activity act, ResolveInfo appInfo)
	{
		dialog.dismiss();
		PlusShare.Builder share = new PlusShare.Builder(act);
		share.setText(shareText + " " + shareUrl);
		share.setType("text/plain");
		act.startActivity(share.getIntent());
	}

	/**
	 * Same plain-text send as shareText, aimed at the given Facebook activity when appInfo is
	 * non-null.
	 */
	public static void shareFacebook(Activity act, ResolveInfo appInfo, Uri uri)
	{

		dialog.dismiss();
		Intent sendIntent = new Intent();

		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText + " " + shareUrl);
		Log.e("", "EXTRA_SUBJECT");
		if (appInfo != null)

			sendIntent.setComponent(new ComponentName(appInfo.activityInfo.packageName, appInfo.activityInfo.name));
		act.startActivity(sendIntent);
	}

	/**
	 * Registers the app id, then after 2000 ms on a Handler for the calling thread's looper reads
	 * the uri string as a file path. If that file exists it builds a webpage message for shareUrl
	 * with a thumbnail from the file and sends it; if the file is missing, nothing is sent.
	 */
	public static void shareWeChat(Activity act, ResolveInfo appInfo, final boolean isTimeLine, final Uri uri)
	{
		dialog.dismiss();
		final IWXAPI api = WXAPIFactory.createWXAPI(act, App.WECHAT_AppID);
		api.registerApp(App.WECHAT_AppID);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				final int THUMB_SIZE = 150;
				String path = uri.toString();
				File localFile = new File(path);
				if (localFile.exists())
				{

					Bitmap bmp = BitmapFactory.decodeFile(path);
					// Scaled to 150 by 150 whatever the source aspect ratio; the full-size bitmap
					// is then recycled.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					bmp.recycle();

					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = shareUrl;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = shareText + " " + shareUrl;
					msg.description = "";
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// A type plus the current millisecond time, e.g. "webpage" at 1234 ms gives
					// "webpage1234".
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					if (isTimeLine)
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
					else
						req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
				}
			}
		}, 2000);

	}

	/**
	 * A null type gives the millisecond time alone.
	 */
	private static String buildTransaction(final String type)
	{
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
