package com.cydara.media.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls to the media host. ServerLink sets the host with init(); the heartbeat reports that a
 * member is still watching paid content, and the answer says whether playback may go on.
 */
public class MediaAPI {

    public enum HeartBeatStatus {
        OK, KICK_OUT, USAGE_EXCEED_LIMIT, UNKNOWN
    }

    public interface VideoHeartBeatListener {
        void onReceiveHeartBeat(HeartBeatStatus status);
    }

    private static String baseUrl;

    /** Only records the host: nothing is requested here. */
    public static void init(boolean useHttps, String host) {
        baseUrl = (useHttps ? "https://" : "http://") + host;
    }

    /**
     * GET {host}/heartbeat?token=&uuid=&interval= on a background thread; the JSON answer's
     * "status" (OK, KICK_OUT or USAGE_EXCEED_LIMIT) reaches the listener on the main thread. No
     * host, a failed request or another status gives UNKNOWN. The uuid comes URL-encoded.
     */
    public static void requestVideoHeartBeat(final VideoHeartBeatListener listener, final String memberToken, final String uuid, final int interval) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HeartBeatStatus status = HeartBeatStatus.UNKNOWN;
                try {
                    if (baseUrl != null) {
                        URL url = new URL(baseUrl + "/heartbeat?token=" + URLEncoder.encode(memberToken == null ? "" : memberToken, "UTF-8")
                                + "&uuid=" + (uuid == null ? "" : uuid) + "&interval=" + interval);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(15000);
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int len;
                        while ((len = in.read(buf)) > 0)
                            out.write(buf, 0, len);
                        in.close();
                        status = HeartBeatStatus.valueOf(new JSONObject(out.toString("UTF-8")).getString("status"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final HeartBeatStatus result = status;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceiveHeartBeat(result);
                    }
                });
            }
        }).start();
    }
}
