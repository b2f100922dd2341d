// Stand-in for the app's content servers: every host in ServerLink and the other URLs the app
// builds (api, share, payment, platform, epg, tools, ads, survey, media, image hosts), answered
// by one local server, HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443. The app reaches it
// through -Djdk.net.hosts.file=stubs/hosts; HTTPS uses the keystore named by -Dstub.keystore.
// Answers are computed from the data files in stubs/data (see Catalogue). Unknown URLs get 404.
package com.ixletor.stub.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Routes each request by its Host header either to a Catalogue method or to an answer built here.
 * Unlike the hosts it answers for, it fetches nothing from elsewhere: media and images are made on
 * the fly. An unmatched URL becomes a 404 text answer, and a RuntimeException from routing becomes
 * a 500 text answer.
 */
public final class ContentServer {
	static final String STARTED = "stub.server.started";
	static final int SEGMENT = 10;

	final Catalogue catalogue;
	final File dataDir;

	ContentServer(File dataDir) throws Exception {
		this.dataDir = dataDir;
		this.catalogue = new Catalogue(dataDir);
	}

	/** Starts the server once per JVM (the flag is a system property, so every class loader sees it). */
	public static void start() {
		synchronized (System.getProperties()) {
			if (Boolean.getBoolean(STARTED)) return;
			System.setProperty(STARTED, "true");
			// servers started from a daemon thread run daemon threads, so they never keep a JVM alive
			Thread t = new Thread(ContentServer::startNow, "stub-server-start");
			t.setDaemon(true);
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}

	static void startNow() {
		ContentServer s;
		try {
			s = new ContentServer(new File(System.getProperty("stub.data", "stubs/data")));
		} catch (Exception e) {
			log("cannot read data: " + e);
			return;
		}
		ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			http.createContext("/", s::handle);
			http.setExecutor(pool);
			http.start();
			log("HTTP on 127.0.0.1:80");
		} catch (Exception e) {
			log("HTTP not started (" + e + "); another process may already serve port 80");
		}
		try {
			File ks = new File(System.getProperty("stub.keystore", "target/stub.jks"));
			KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
			try (InputStream in = new FileInputStream(ks)) {
				store.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", s::handle);
			https.setExecutor(pool);
			https.start();
			log("HTTPS on 127.0.0.1:443");
		} catch (Exception e) {
			log("HTTPS not started (" + e + "); another process may already serve port 443");
		}
	}

	static void log(String s) { System.err.println("[stub-server] " + s); }

	// ---- requests and answers ----

	static final class Req {
		final String method, host, path;
		String controller = "";
		final Map<String, String> params = new LinkedHashMap<>();
		final Headers headers;

		Req(HttpExchange ex, byte[] body) {
			method = ex.getRequestMethod().toUpperCase();
			String h = ex.getRequestHeaders().getFirst("Host");
			host = (h == null ? "" : h.replaceAll(":\\d+$", "")).toLowerCase();
			path = ex.getRequestURI().getRawPath();
			headers = ex.getRequestHeaders();
			String[] seg = path.replaceAll("^/+", "").split("/");
			// /rest_x_api/method/key/value/key/value...
			if (seg.length >= 2 && seg[0].startsWith("rest_")) {
				controller = seg[0] + "/" + seg[1];
				for (int k = 2; k < seg.length; k += 2) if (!seg[k].isEmpty()) params.put(seg[k], k + 1 < seg.length ? decode(seg[k + 1]) : "");
			}
			form(ex.getRequestURI().getRawQuery());
			String type = headers.getFirst("Content-Type");
			if (body.length > 0 && (type == null || !type.contains("json"))) form(new String(body, StandardCharsets.UTF_8));
			if (body.length > 0 && type != null && type.contains("json")) {
				try {
					for (Map.Entry<String, JsonElement> e : com.google.gson.JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
						params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
				} catch (RuntimeException ignored) {
				}
			}
		}

		void form(String q) {
			if (q == null) return;
			for (String kv : q.split("&")) {
				if (kv.isEmpty()) continue;
				int eq = kv.indexOf('=');
				params.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
			}
		}

		static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		String p(String k) { return p(k, ""); }

		String p(String k, String def) {
			String v = params.get(k);
			return v == null || v.isEmpty() ? def : v;
		}

		int n(String k, int def) {
			try {
				return (int) Double.parseDouble(p(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		String header(String k) {
			String v = headers.getFirst(k);
			return v == null ? "" : v;
		}

		String token() { return header("token").isEmpty() ? p("token") : header("token"); }

		/** tokens of signed-in members start with "member-token" (the sign-in stand-in gives "member-token-1") */
		boolean member() { return token().startsWith("member-token"); }

		/** GET, POST, PUT or DELETE, also when sent as a _method/action parameter or an override header */
		String action() {
			String a = p("_method", header("X-HTTP-Method-Override")).toUpperCase();
			if (p("action").equalsIgnoreCase("add")) a = "POST";
			if (p("action").equalsIgnoreCase("delete") || p("action").equalsIgnoreCase("remove")) a = "DELETE";
			return a.isEmpty() ? method : a;
		}
	}

	static final class Answer {
		final int status;
		final String type;
		final byte[] body;
		String location;

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	static Answer json(int status, JsonElement e) {
		return new Answer(status, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Answer text(int status, String type, String body) {
		return new Answer(status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	void handle(HttpExchange ex) {
		try {
			byte[] body = readAll(ex.getRequestBody());
			Req r = new Req(ex, body);
			Answer a;
			try {
				a = route(r);
			} catch (RuntimeException e) {
				log("error on " + r.host + r.path + ": " + e);
				a = text(500, "text/plain", "Server Error");
			}
			if (a == null) {
				log("404 " + r.method + " " + r.host + ex.getRequestURI());
				a = text(404, "text/plain", "Not Found");
			}
			if (a.location != null) ex.getResponseHeaders().set("Location", a.location);
			ex.getResponseHeaders().set("Content-Type", a.type);
			boolean head = r.method.equals("HEAD");
			ex.sendResponseHeaders(a.status, head ? -1 : a.body.length == 0 ? -1 : a.body.length);
			if (!head && a.body.length > 0) try (OutputStream out = ex.getResponseBody()) {
				out.write(a.body);
			}
		} catch (Exception e) {
			log("failed: " + e);
		} finally {
			ex.close();
		}
	}

	Answer route(Req r) throws Exception {
		String h = r.host, path = r.path;
		String kind = h.contains("img") || h.equals("ent.sina.com.hk") ? "img" : h.endsWith(".example") ? h.substring(0, h.indexOf('.')) : "";
		switch (kind) {
			case "api": {
				if (!r.controller.isEmpty()) return catalogue.api(r);
				Matcher m = Pattern.compile("/live/([^/]+)/link").matcher(path);
				return m.matches() ? catalogue.liveLink(m.group(1), r) : null;
			}
			case "tools": return path.matches("/api/(live|ready)/androidhd/json") ? catalogue.liveChannels(r) : null;
			case "epg": return path.equals("/2.1/epg_schedule.php") ? catalogue.epg(r) : null;
			case "platform":
				if (path.equals("/platform/version.php")) return catalogue.forceUpdate(r);
				// messages table: the app keeps its own texts (TVBConfig falls back), so it is empty
				return path.equals("/platform/get_msg.php") ? Catalogue.ok(new com.google.gson.JsonObject()) : null;
			case "ads": return path.equals("/mytv/ad/config") ? catalogue.ads() : null;
			case "survey":
				if (path.equals("/mytv/config.php")) return catalogue.survey();
				// The survey form gives the same thank-you page for any method and parameters, and
				// nothing sent to it is kept.
				return path.equals("/mytv/form") ? page("意見調查 Survey", "<p>多謝你的意見。Thank you.</p>") : null;
			case "payment":
				return path.equals("/payment/to_app/format/json") || path.equals("/payment_response/update_order_app/format/json")
						|| path.equals("/payment/buy_subscription_plan/format/json") ? catalogue.payment(r) : null;
			case "media": return media(r);
			case "share":
				return page(catalogue.shareTitle(r) + " - myTV",
						"<p>myTV " + esc(r.p("type")) + "</p><p><a href=\"http://www.example/\">myTV</a></p>");
			case "img": return image(path);
			case "www": return page("myTV FAQ", "<h1>常見問題 FAQ</h1><p>myTV</p>");
			case "subscribe": return page("GoTV", "<h1>GoTV 訂閱 Subscribe</h1>");
			default: return null;
		}
	}

	/** media.example: device list, HLS playlists and segments, subtitles, playback heartbeat */
	Answer media(Req r) throws Exception {
		String path = r.path;
		if (path.equals("/visualon/device.xml"))
			return new Answer(200, "text/xml; charset=utf-8", Files.readAllBytes(new File(dataDir, "device.xml").toPath()));
		if (path.contains("heartbeat")) return catalogue.heartbeat(r);
		if (path.startsWith("/hls/") && path.endsWith(".ts")) {
			// Every .ts segment is this same single 188-byte packet whatever its path, so a player
			// gets no picture or sound from it.
			byte[] ts = new byte[188];
			ts[0] = 0x47;
			ts[1] = 0x1f;
			ts[2] = (byte) 0xff;
			ts[3] = 0x10;
			return new Answer(200, "video/mp2t", ts);
		}
		Matcher m = Pattern.compile("/hls/(vod|live|promo)/([^/]+)\\.m3u8").matcher(path);
		if (m.matches()) {
			int seconds = m.group(1).equals("vod") ? catalogue.seconds(m.group(2))
					: m.group(1).equals("promo") ? catalogue.conf.getAsJsonObject("migration").get("promo_seconds").getAsInt() : -1;
			if (m.group(1).equals("vod") && seconds < 0) return null;
			return new Answer(200, "application/vnd.apple.mpegurl", playlist(seconds).getBytes(StandardCharsets.UTF_8));
		}
		m = Pattern.compile("/subtitle/(\\d+)_(tc|en)\\.srt").matcher(path);
		if (m.matches() && catalogue.seconds(m.group(1)) > 0) {
			StringBuilder b = new StringBuilder();
			int seconds = catalogue.seconds(m.group(1));
			// Subtitle cues are numbered filler lines rather than dialogue: one 3-second cue every
			// 30 seconds of the title's length. For example, 95 s gives cues starting at 1, 31, 61
			// and 91 s.
			for (int k = 0; k * 30 < seconds; k++)
				b.append(k + 1).append('\n').append(time(k * 30 + 1)).append(" --> ").append(time(k * 30 + 4)).append('\n')
						.append(m.group(2).equals("en") ? "Line " : "對白 ").append(k + 1).append("\n\n");
			return text(200, "application/x-subrip", b.toString());
		}
		return null;
	}

	/** a VOD playlist of the given length in 10 s segments, or (seconds < 0) a live window of three segments */
	static String playlist(int seconds) {
		StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT + "\n");
		if (seconds < 0) {
			long seq = Catalogue.now() / 1000 / SEGMENT;
			b.append("#EXT-X-MEDIA-SEQUENCE:").append(seq).append('\n');
			for (long k = seq; k < seq + 3; k++) b.append("#EXTINF:").append(SEGMENT).append(".0,\nseg").append(k).append(".ts\n");
			return b.toString();
		}
		b.append("#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
		for (int k = 0, left = seconds; left > 0; k++, left -= SEGMENT)
			b.append("#EXTINF:").append(Math.min(SEGMENT, left)).append(".0,\nseg").append(k).append(".ts\n");
		return b.append("#EXT-X-ENDLIST\n").toString();
	}

	static String time(int s) { return String.format("%02d:%02d:%02d,000", s / 3600, s / 60 % 60, s % 60); }

	/** any image URL: a small PNG of one colour taken from the path; "_200"/"_128" name the width, "poster"/"logo" the shape */
	static Answer image(String path) throws Exception {
		Matcher m = Pattern.compile("_(\\d+)\\.\\w+$").matcher(path);
		int w = m.find() && m.group(1).length() <= 4 ? Integer.parseInt(m.group(1)) : 320; // longer digits are an id, not a width
		// No artwork is served: each image is one flat colour taken from the path's hash, with its
		// shape guessed from words in the path. For example, ".../poster_200.jpg" gives a 200x266
		// picture.
		int h = path.contains("poster") ? w * 4 / 3 : path.contains("logo") || path.contains("artist") ? w : w * 9 / 16;
		int rgb = path.hashCode() & 0x7f7f7f | 0x303030;
		return new Answer(200, "image/png", png(w, h, rgb));
	}

	static byte[] png(int w, int h, int rgb) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(9))) {
			byte[] row = new byte[1 + w * 3];
			for (int x = 0; x < w; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			for (int y = 0; y < h; y++) z.write(row);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	static Answer page(String title, String body) {
		return text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title><meta property=\"og:title\" content=\"" + esc(title) + "\"></head><body>" + body + "</body></html>");
	}

	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); }

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}
}
