package com.ixletor.tvbmytv.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves a live link: requests it without following redirects and sends the handler a Message
 * whose data holds "RESPONSE", the URL the link redirects to (or the link itself when it answers
 * directly), or "" when the request fails. Call it off the main thread.
 */
public class HTTPRedirHelper {

	Handler handler;

	public HTTPRedirHelper(Handler handler) {
		this.handler = handler;
	}

	/** postData is not sent: this is a GET. */
	public void performGet(String url, HashMap<String, String> postData, HashMap<String, String> headers) {
		String link = "";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				if (header.getValue() != null) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			int code = conn.getResponseCode();
			String location = conn.getHeaderField("Location");
			if (code >= 300 && code < 400 && location != null) {
				link = new URL(conn.getURL(), location).toString();
			} else if (code >= 200 && code < 300) {
				link = url;
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("RESPONSE", link);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
