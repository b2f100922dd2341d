package com.ixletor.tvbmytv.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.ixletor.tvbmytv.app.App;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads an image URL into an ImageView: the download and decoding run on a background thread and
 * the bitmap is set on the main thread. A view reused for another URL in the meantime keeps the
 * newer image.
 */
public class AppImageLoader {
	static final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AppImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	/** Decoded at most about the screen's width. */
	public static void loadImg(String url, ImageView img) {
		loadImg(url, img, App.screenWidth());
	}

	/** Decoded at full size. */
	public static void loadImgOrg(String url, ImageView img) {
		loadImg(url, img, 0);
	}

	/** maxWidth 0 keeps the full size; a wider image is decoded at a half, quarter... of it. */
	public static void loadImg(final String url, final ImageView img, final int maxWidth) {
		if (img == null) {
			return;
		}
		img.setTag(url);
		if (url == null || url.length() == 0) {
			return;
		}
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url, maxWidth);
				if (bitmap == null) {
					return;
				}
				img.post(new Runnable() {
					public void run() {
						if (url.equals(img.getTag())) {
							img.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	static Bitmap download(String url, int maxWidth) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			byte[] data = out.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
