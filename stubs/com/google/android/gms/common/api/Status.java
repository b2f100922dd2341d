// Stand-in for Google Play services' com.google.android.gms.common.api.Status: whether a load worked.
package com.google.android.gms.common.api;

public class Status {

	boolean success;

	public Status(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
