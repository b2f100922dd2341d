// Stand-in for the redso androidbase library's com.redso.androidbase.util.Common: its log helper.
package com.redso.androidbase.util;

import android.util.Log;

public class Common {

	public static void e(String msg) {
		Log.e("androidbase", msg);
	}
}
