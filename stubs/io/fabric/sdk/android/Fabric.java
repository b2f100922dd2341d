// Stand-in for Fabric's io.fabric.sdk.android.Fabric: starting kits only records them; no crash
// report is ever sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

	public static Fabric with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			Log.d("Fabric", "with " + kit.getClass().getSimpleName());
		}
		return new Fabric();
	}
}
