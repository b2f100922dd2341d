// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory: WeChat is not installed
// here, so the API it gives registers nothing and sends nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				Log.d("WXAPI", "WeChat is not installed");
				return false;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				Log.d("WXAPI", "WeChat is not installed");
				return false;
			}
		};
	}
}
