// Stand-in for the redso androidbase library's com.redso.androidbase.util.network.ServerTaskManager:
// runs one HTTP request per task on a background thread (HttpURLConnection), parses the body with
// Gson into the listener's json Map (objects as Map, arrays as ArrayList, numbers as Double) and
// calls the listener on the main thread: onStart, then onSuccess(body) for a 2xx JSON object,
// else onError(body, code, message).
// Task types: 0 (the 3- and 4-argument forms) sends a GET with the params in the query string;
// 4 (add a favourite) POSTs the params as a form; 5 (remove a favourite) sends a DELETE with the
// params in the query string.
package com.redso.androidbase.util.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixletor.tvbmytv.network.TVBServerTaskListener;
import com.redso.androidbase.util.Common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ServerTaskManager {

	static final int TYPE_GET = 0;
	static final int TYPE_POST = 4;
	static final int TYPE_DELETE = 5;

	public void startTask(String url, HashMap<String, String> params, TVBServerTaskListener listener) {
		startTask(url, params, null, listener, TYPE_GET);
	}

	public void startTask(String url, HashMap<String, String> params, HashMap<String, String> headers, TVBServerTaskListener listener) {
		startTask(url, params, headers, listener, TYPE_GET);
	}

	public void startTask(final String url, final HashMap<String, String> params, final HashMap<String, String> headers,
						  final TVBServerTaskListener listener, final int type) {
		final Handler handler = new Handler(Looper.getMainLooper());
		if (Looper.myLooper() == Looper.getMainLooper()) {
			listener.onStart();
		} else {
			handler.post(new Runnable() {
				public void run() {
					listener.onStart();
				}
			});
		}
		Thread thread = new Thread(new Runnable() {
			public void run() {
				int code = -1;
				String body = "";
				String msg = null;
				try {
					String query = encode(params);
					String target = url;
					if (type != TYPE_POST && query.length() > 0) {
						target += (url.contains("?") ? "&" : "?") + query;
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setRequestMethod(type == TYPE_POST ? "POST" : type == TYPE_DELETE ? "DELETE" : "GET");
					if (headers != null) {
						for (Map.Entry<String, String> h : headers.entrySet()) {
							if (h.getValue() != null) {
								conn.setRequestProperty(h.getKey(), h.getValue());
							}
						}
					}
					if (type == TYPE_POST) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(query.getBytes("UTF-8"));
						out.close();
					}
					code = conn.getResponseCode();
					msg = conn.getResponseMessage();
					InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					if (in != null) {
						body = read(in);
					}
					conn.disconnect();
				} catch (Exception e) {
					msg = String.valueOf(e.getMessage());
					Common.e("[ServerTaskManager] " + url + " " + e);
				}
				Map json = null;
				try {
					json = new Gson().fromJson(body, Map.class);
				} catch (Exception e) {
					// not a JSON object: reported as an error below
				}
				final Map fJson = json;
				final String fBody = body;
				final String fCode = String.valueOf(code);
				final String fMsg = msg;
				final boolean ok = code >= 200 && code < 300 && json != null;
				handler.post(new Runnable() {
					public void run() {
						listener.json = fJson;
						if (ok) {
							listener.onSuccess(fBody);
						} else {
							listener.onError(fBody, fCode, fMsg);
						}
					}
				});
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	static String encode(HashMap<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> p : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
