// Stand-in for com.cydara.crc.CrcHelper, which signs a request's time for the "t" header: here the
// CRC-32 of the time's decimal digits, as lower-case hex.
package com.cydara.crc;

import android.app.Activity;

import java.util.zip.CRC32;

public class CrcHelper {

	public CrcHelper(Activity activity) {
	}

	public String getEncyptedValue(long time) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(String.valueOf(time).getBytes("UTF-8"));
		return Long.toHexString(crc.getValue());
	}
}
