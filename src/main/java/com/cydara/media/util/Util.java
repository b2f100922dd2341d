package com.cydara.media.util;

import android.content.Context;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

public class Util {
    /**
     * The device id sent with video-path and heartbeat requests. A random id until
     * getAndroidDeviceId() derives it from the device's ANDROID_ID.
     */
    public static String str_uuid = UUID.randomUUID().toString();

    public static String getAndroidDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null)
            str_uuid = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
        return androidId;
    }

    /** 75000 ms gives "01:15"; an hour or more gives "1:01:15". */
    public static String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
