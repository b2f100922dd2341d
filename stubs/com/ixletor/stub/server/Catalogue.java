// Stand-in for the app's content servers (api, epg, platform, ads, survey, payment): the answers
// ContentServer gives, computed from stubs/data/catalogue.json and config.json, with favourites,
// history, coins and orders kept per member token. Payment always answers unpaid.
package com.ixletor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixletor.stub.server.ContentServer.Answer;
import com.ixletor.stub.server.ContentServer.Req;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

final class Catalogue {
	static final String IMG = "http://img.example/img/";
	static final String MEDIA = "http://media.example";
	static final String[] LANGS = {"tc", "sc", "en"};

	final JsonObject data, conf;
	final Map<String, JsonObject> programmes = new LinkedHashMap<>(), artists = new LinkedHashMap<>(),
			channels = new LinkedHashMap<>(), groups = new LinkedHashMap<>();
	/** video id -> {programme, kind (catchup/vod/clip), entry, clip group or null} */
	final Map<String, Object[]> videos = new LinkedHashMap<>();
	final Map<String, Member> members = new ConcurrentHashMap<>();

	static final class Member {
		final LinkedHashMap<String, Long> favs = new LinkedHashMap<>();
		final LinkedHashMap<String, JsonObject> history = new LinkedHashMap<>();
		final JsonArray transactions = new JsonArray();
		final LinkedHashMap<String, Long> devices = new LinkedHashMap<>();
		int balance, orders;
	}

	Catalogue(File dir) throws IOException {
		data = read(new File(dir, "catalogue.json"));
		conf = read(new File(dir, "config.json"));
		for (JsonElement e : data.getAsJsonArray("programmes")) {
			JsonObject p = e.getAsJsonObject();
			programmes.put(s(p, "id"), p);
			for (String kind : new String[]{"catchup", "vod"})
				for (JsonObject ep : arr(p, kind)) videos.put(s(ep, "video"), new Object[]{p, kind, ep, null});
			for (JsonObject g : arr(p, "clips"))
				for (JsonObject v : arr(g, "videos")) videos.put(s(v, "video"), new Object[]{p, "clip", v, g});
		}
		for (JsonObject a : arr(data, "artists")) artists.put(s(a, "id"), a);
		for (JsonObject c : arr(data, "channels")) channels.put(s(c, "id"), c);
		for (JsonObject g : arr(data, "editorial_groups")) groups.put(s(g, "id"), g);
	}

	static JsonObject read(File f) throws IOException {
		try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	// ---- the api host: /rest_<api>/<method>/key/value/... ----

	Answer api(Req r) {
		switch (r.controller) {
			case "rest_listing_api/startup": {
				JsonArray images = new JsonArray();
				for (JsonElement k : conf.getAsJsonArray("startup_posters")) images.add(obj("url", img(k.getAsString(), "ori")));
				return ok(obj("images", images));
			}
			case "rest_listing_api/category": {
				List<JsonElement> all = new ArrayList<>();
				for (JsonObject c : arr(data, "categories"))
					if (r.p("path").isEmpty() || r.p("path").equalsIgnoreCase(s(c, "path"))) all.add(category(c));
				return list(all, r);
			}
			case "rest_listing_api/channels": {
				// listed like categories: the channel code is the path GET_PROGRAMMES takes
				List<JsonElement> all = new ArrayList<>();
				for (JsonObject c : channels.values()) {
					JsonObject o = obj("id", s(c, "id")), t = c.getAsJsonObject("title");
					o.addProperty("path", s(c, "code"));
					o.addProperty("channel", s(c, "code"));
					o.addProperty("listing_type", "programme");
					o.addProperty("name", s(t, "tc"));
					o.addProperty("name_sc", s(t, "sc"));
					o.addProperty("name_en", s(t, "en"));
					o.addProperty("image", img("logo_" + s(c, "code"), "128"));
					all.add(o);
				}
				return list(all, r);
			}
			case "rest_listing_api/filters": return ok(filters(r.p("path", r.p("category"))));
			case "rest_listing_api/social_share": return ok(conf.get("share_texts"));
			case "rest_webmpm_api/webmpm": {
				List<JsonElement> all = new ArrayList<>();
				for (JsonObject b : arr(data, "feature_banners"))
					if (inCategory(b, r.p("category", "home"))) all.add(webmpm(b));
				return list(all, r);
			}
			case "rest_editorial_api/banner": {
				JsonArray items = new JsonArray();
				for (JsonObject g : groups.values())
					if (inCategory(g, r.p("category", "home"))) {
						JsonObject o = group(g);
						o.add("editorial_group_items", page(groupItems(g), 0, 20));
						items.add(o);
					}
				JsonObject c = obj("items", items);
				c.addProperty("category", r.p("category", "home"));
				return ok(c);
			}
			case "rest_editorial_api/group": {
				JsonArray out = new JsonArray();
				JsonObject g = groups.get(id(r.p("id")));
				if (g != null) {
					List<JsonElement> items = groupItems(g);
					JsonObject o = group(g);
					o.add("items", page(items, r.n("offset", 0), r.n("limit", items.size())));
					o.addProperty("total", items.size());
					out.add(o);
				}
				return ok(out);
			}
			case "rest_api/programmes": return list(programmeList(r), r);
			case "rest_api/artiste": {
				List<JsonElement> all = new ArrayList<>();
				for (JsonObject a : artists.values())
					if ((r.p("id").isEmpty() || id(r.p("id")).equals(s(a, "id"))) && matchesArtist(a, r.p("keyword"))) all.add(artist(a));
				return list(all, r);
			}
			case "rest_programme_api/programme": {
				JsonArray out = new JsonArray();
				JsonObject p = programme(r.p("id", r.p("programme_id")));
				if (p == null) for (JsonObject q : programmes.values()) if (s(q, "path").equals(r.p("path"))) p = q;
				if (p != null) out.add(detail(p));
				return ok(out);
			}
			case "rest_programme_api/programme_tabs": return tab(r);
			case "rest_programme_api/programme_cast": return list(castEntries(programme(r.p("id", r.p("programme_id")))), r);
			case "rest_programme_api/programme_related": return list(related(programme(r.p("id", r.p("programme_id")))), r);
			case "rest_programme_api/programme_episode": {
				JsonObject p = programme(r.p("id", r.p("programme_id")));
				List<JsonElement> all = new ArrayList<>();
				for (Map.Entry<String, Object[]> v : videos.entrySet())
					if (v.getValue()[0] == p && !"clip".equals(v.getValue()[1])) all.add(episodeItem(v.getKey()));
				return list(all, r);
			}
			case "rest_api/i_info": {
				JsonObject p = programme(r.p("id", r.p("programme_id")));
				return ok(p != null && p.has("iinfo") ? p.get("iinfo") : new JsonArray());
			}
			case "rest_search_api/hot_search": {
				List<JsonElement> all = new ArrayList<>();
				for (JsonElement t : data.getAsJsonArray("hot_search")) all.add(obj("title", t.getAsString()));
				return list(all, r);
			}
			case "rest_search_api/programmes": {
				List<JsonElement> all = new ArrayList<>();
				for (JsonObject p : programmes.values()) if (matchesProgramme(p, r.p("keyword"))) all.add(flat(p));
				return list(all, r);
			}
			case "rest_search_api/autocomplete": {
				String k = r.p("keyword");
				JsonArray cast = new JsonArray(), prog = new JsonArray();
				if (!k.isEmpty()) {
					for (JsonObject a : artists.values()) if (matchesArtist(a, k)) cast.add(named(s(a, "name"), a));
					for (JsonObject p : programmes.values()) if (matchesTitle(p, k)) prog.add(named(s(p, "title"), p));
				}
				JsonObject c = obj("cast", cast);
				c.add("programme", prog);
				return ok(c);
			}
			case "rest_search_api/meta_search": {
				// type/cast: content.cast lists the matching artists; type/cast_programme: content lists their programmes
				String k = r.p("keyword", r.p("id"));
				List<JsonElement> cast = new ArrayList<>(), prog = new ArrayList<>();
				for (JsonObject a : artists.values())
					if (!k.isEmpty() && (matchesArtist(a, k) || id(k).equals(s(a, "id")))) {
						cast.add(artist(a));
						for (JsonObject p : programmes.values()) if (hasArtist(p, s(a, "id")) && !prog.contains(flat(p))) prog.add(flat(p));
					}
				if (r.p("type").equals("cast_programme")) return list(prog, r);
				return ok(obj("cast", page(cast, r.n("offset", 0), r.n("limit", cast.size()))));
			}
			case "rest_search_api/data_video": {
				// an unknown id answers a Map, which the episode screen ignores
				Object[] v = videos.get(id(r.p("id")));
				if (v == null) return ok(new JsonObject());
				JsonArray out = new JsonArray();
				out.add(videoData(id(r.p("id")), v));
				return ok(out);
			}
			case "rest_app_user_subscription_api/video_path": return videoPath(r);
			case "rest_app_user_subscription_api/programme_pooled_status": return pooled(r);
			case "rest_app_user_subscription_api/check_country_allow": {
				JsonObject geo = conf.getAsJsonObject("geo");
				JsonObject c = obj("country_code", s(geo, "country_code"));
				c.addProperty("allow", has(geo.getAsJsonArray("allowed"), s(geo, "country_code")));
				return ok(c);
			}
			case "rest_app_upgrade_api/mytvsuper_migration": {
				JsonObject m = conf.getAsJsonObject("migration").deepCopy();
				String country = r.p("country", s(conf.getAsJsonObject("geo"), "country_code"));
				m.addProperty("show", has(m.getAsJsonArray("countries"), country) ? 1 : 0);
				m.addProperty("video_path", MEDIA + "/hls/promo/migration.m3u8");
				m.remove("countries");
				return ok(m);
			}
			case "rest_user_subscription_api/get_major_pass_plans": return list(list(conf.getAsJsonArray("plans")), r);
			case "rest_app_user_settings_api/favorites": return favourites(r);
			case "rest_app_user_settings_api/history": return history(r);
			case "rest_app_user_subscription_api/gocoin_balance": {
				Member m = member(r);
				if (m == null) return notLogin();
				synchronized (m) { return ok(obj("balance", m.balance)); }
			}
			case "rest_app_user_subscription_api/gocoin_transaction": {
				Member m = member(r);
				if (m == null) return notLogin();
				synchronized (m) { return list(list(m.transactions), r); }
			}
			case "rest_app_user_subscription_api/purchase_history":
			case "rest_app_user_subscription_api/buy_history":
				// billing never completes here, so nobody has bought anything
				return member(r) == null ? notLogin() : list(new ArrayList<>(), r);
			default: return null;
		}
	}

	// ---- other hosts ----

	Answer liveChannels(Req r) {
		List<JsonElement> all = new ArrayList<>();
		for (JsonObject c : channels.values()) all.add(channel(c));
		return list(all, r);
	}

	/** epg.example/2.1/epg_schedule.php?channel=J&st=<epoch s>: the schedule of the day holding st, today to 7 days on. */
	Answer epg(Req r) {
		JsonObject ch = null;
		for (JsonObject c : channels.values()) if (s(c, "epg_code").equalsIgnoreCase(r.p("channel"))) ch = c;
		ZoneId z = ZoneId.systemDefault();
		long st = r.p("st").isEmpty() ? now() / 1000 : (long) Double.parseDouble(r.p("st"));
		LocalDate day = Instant.ofEpochSecond(st).atZone(z).toLocalDate();
		long dayIndex = ChronoUnit.DAYS.between(LocalDate.now(z), day);
		JsonArray list = new JsonArray();
		if (ch != null && dayIndex >= 0 && dayIndex <= 7) {
			List<JsonObject> slots = arr(ch, "epg");
			for (int i = 0; i < slots.size(); i++) {
				JsonObject slot = slots.get(i), p = programme(s(slot, "programme"));
				long start = day.atTime(LocalTime.parse(s(slot, "time"))).atZone(z).toEpochSecond();
				long end = i + 1 < slots.size() ? day.atTime(LocalTime.parse(s(slots.get(i + 1), "time"))).atZone(z).toEpochSecond()
						: day.plusDays(1).atStartOfDay(z).toEpochSecond();
				String zh = p != null ? s(p, "title") : s(slot, "title_zh"), en = p != null ? s(p, "title_en") : s(slot, "title_en");
				JsonObject o = obj("start_timestamp", "" + start);
				o.addProperty("end_timestamp", "" + end);
				o.addProperty("start_time", s(slot, "time"));
				if (slot.has("episode_from")) {
					long no = i(slot, "episode_from", 1) + dayIndex;
					zh += " 第" + no + "集";
					en += " Ep " + no;
					o.addProperty("episode_no", no);
				}
				o.addProperty("title_zh", zh);
				o.addProperty("title_en", en);
				if (p != null) o.addProperty("programme_id", s(p, "id"));
				list.add(o);
			}
		}
		JsonObject c = obj("code", r.p("channel"));
		c.addProperty("date", day.toString());
		if (ch != null) {
			c.addProperty("channel_id", s(ch, "id"));
			c.addProperty("name", s(ch.getAsJsonObject("title"), "tc"));
		}
		c.add("programme", list);
		return ContentServer.json(200, obj("channel", c));
	}

	/** platform.example/platform/version.php: force update when the sent version is below min_version. */
	Answer forceUpdate(Req r) {
		JsonObject f = conf.getAsJsonObject("force_update").deepCopy();
		String v = r.p("version", r.p("app_version", r.p("appVersion")));
		f.addProperty("force_update", !v.isEmpty() && compareVersions(v, s(f, "min_version")) < 0 ? 1 : 0);
		return ok(f);
	}

	Answer ads() { return ok(conf.get("ads")); }

	Answer survey() {
		JsonObject s = conf.getAsJsonObject("survey").deepCopy();
		s.addProperty("url", "http://survey.example/mytv/form?id=" + s(s, "survey_id"));
		return ok(s);
	}

	/** payment.example: an order is made and stays unpaid (billing stand-in): 402 with the order. */
	Answer payment(Req r) {
		Member m = member(r);
		if (m == null) return notLogin();
		String order = r.p("reference_number", r.p("order_id"));
		if (order.isEmpty()) synchronized (m) { order = "ORD-" + Integer.toHexString(r.token().hashCode()) + "-" + (++m.orders); }
		JsonObject c = obj("order_id", order);
		c.addProperty("reference_number", order);
		c.addProperty("subscription_id", r.p("subscription_id"));
		c.addProperty("paid", false);
		c.addProperty("status", "unpaid");
		JsonObject o = obj("status", "unpaid");
		o.addProperty("message", "Payment not completed");
		o.add("content", c);
		return ContentServer.json(402, o);
	}

	/**
	 * media.example/heartbeat?token=&uuid=&interval= of paid playback: a member keeps watching on up to
	 * heartbeat.max_devices devices (uuids heard within two intervals); others are kicked out.
	 */
	Answer heartbeat(Req r) {
		Member m = member(r);
		String status = "KICK_OUT";
		if (m != null) synchronized (m) {
			long now = now(), window = 2L * r.n("interval", 300000);
			m.devices.values().removeIf(seen -> now - seen > window);
			m.devices.put(r.p("uuid"), now);
			status = m.devices.size() > i(conf.getAsJsonObject("heartbeat"), "max_devices", 2) ? "USAGE_EXCEED_LIMIT" : "OK";
		}
		JsonObject o = obj("status", status);
		o.addProperty("uuid", r.p("uuid"));
		return ContentServer.json(200, o);
	}

	/** api.example/live/<code>/link?time=..&app=mytv4, signed: redirects to the channel's live playlist. */
	Answer liveLink(String code, Req r) {
		JsonObject ch = null;
		for (JsonObject c : channels.values()) if (s(c, "code").equals(code) || s(c, "id").equals(code)) ch = c;
		if (ch == null) return null;
		if (!signed(r)) return ContentServer.text(403, "text/plain", "Not Allow");
		Answer a = ContentServer.text(302, "text/plain", MEDIA + "/hls/live/" + s(ch, "code") + ".m3u8");
		a.location = MEDIA + "/hls/live/" + s(ch, "code") + ".m3u8";
		return a;
	}

	/** seconds of a served video, or -1 */
	int seconds(String videoId) {
		Object[] v = videos.get(id(videoId));
		return v == null ? -1 : i((JsonObject) v[2], "seconds", 60);
	}

	String shareTitle(Req r) {
		JsonObject p = programme(r.p("pid"));
		Object[] v = videos.get(id(r.p("vid")));
		JsonObject ch = channels.get(r.p("channel"));
		for (JsonObject c : channels.values()) if (s(c, "code").equals(r.p("channel"))) ch = c;
		if (v != null) return s((JsonObject) v[0], "title") + " " + videoTitle(v, "tc");
		if (p != null) return s(p, "title");
		if (ch != null) return s(ch.getAsJsonObject("title"), "tc");
		return "myTV";
	}

	// ---- answers per model ----

	JsonObject flat(JsonObject p) {
		String id = s(p, "id");
		JsonObject o = new JsonObject();
		o.addProperty("programme_id", p.get("id").getAsInt());
		o.addProperty("title", s(p, "title"));
		o.addProperty("title_sc", s(p, "title_sc"));
		o.addProperty("title_en", s(p, "title_en"));
		o.addProperty("synopsis", s(p, "synopsis"));
		o.addProperty("programme_path", s(p, "path"));
		o.addProperty("primary_cat_path", s(p, "category"));
		o.addProperty("primary_cat_id", category(s(p, "category")) == null ? "" : s(category(s(p, "category")), "id"));
		o.addProperty("channel_id", s(p, "channel"));
		o.addProperty("year", s(p, "year"));
		o.addProperty("genre", s(p, "genre"));
		o.add("programme_image", photo("prog_" + id, p.get("id").getAsInt()));
		o.addProperty("poster_ori", img("prog_" + id, "ori"));
		o.addProperty("is_pay", flag(b(p, "pay")));
		o.addProperty("sys_is_pay", flag(b(p, "pay")));
		o.addProperty("gocoin", flag(b(p, "gocoin")));
		o.addProperty("sys_gocoin", flag(b(p, "gocoin")));
		o.addProperty("gotv_channel", flag(b(p, "gotv")));
		o.addProperty("sys_gotv_channel", flag(b(p, "gotv")));
		o.addProperty("possess_video", flag(!arr(p, "catchup").isEmpty() || !arr(p, "vod").isEmpty()));
		return o;
	}

	JsonObject detail(JsonObject p) {
		JsonObject o = flat(p);
		o.addProperty("allow_share", flag(!p.has("allow_share") || b(p, "allow_share")));
		o.addProperty("show_episode_no", flag(!p.has("show_episode_no") || b(p, "show_episode_no")));
		o.addProperty("coin_price", i(p, "coin_price", 0));
		JsonArray tabs = new JsonArray();
		String[][] kinds = {{"catchup", "catchup"}, {"vod", "vod"}, {"clip", "clips"}, {"related", "related"}, {"cast", "cast"}};
		for (String[] k : kinds) if (p.has(k[1]) && p.getAsJsonArray(k[1]).size() > 0) tabs.add(tabEntry(k[0], p));
		if (i(p, "photos", 0) > 0) tabs.add(tabEntry("photo", p));
		if (b(p, "cast_map")) tabs.add(tabEntry("cast_map", p));
		o.add("tabs", tabs);
		JsonArray cast = new JsonArray();
		for (JsonObject c : arr(p, "cast")) cast.add(s(artists.get(s(c, "artist")), "name"));
		o.add("cast_names", cast);
		o.add("box_sets", new JsonObject());
		return o;
	}

	JsonObject tabEntry(String kind, JsonObject p) {
		JsonObject t = obj("item_type", tabType(kind));
		t.addProperty("item_id", p.get("id").getAsInt());
		return t;
	}

	/** programme_tabs/item_type/<type>/item_id/<programme id>[/limit/n/offset/m] */
	Answer tab(Req r) {
		String kind = null;
		for (Map.Entry<String, JsonElement> e : conf.getAsJsonObject("tab_types").entrySet())
			if (e.getValue().getAsString().equalsIgnoreCase(r.p("item_type"))) kind = e.getKey();
		if (kind == null) return null;
		JsonObject p = programme(r.p("item_id"));
		List<JsonElement> all = new ArrayList<>();
		if (p != null) switch (kind) {
			case "catchup":
			case "vod":
				for (JsonObject ep : arr(p, kind)) all.add(episodeEntry(p, kind, ep));
				break;
			case "clip":
				int n = 0;
				for (JsonObject g : arr(p, "clips")) all.add(clipGroup(p, g, ++n));
				break;
			case "related": all = related(p); break;
			case "cast": all = castEntries(p); break;
			case "photo": {
				JsonArray images = new JsonArray();
				for (int k = 1; k <= i(p, "photos", 0); k++) images.add(image("photo_" + s(p, "id") + "_" + k, p.get("id").getAsInt() * 10 + k));
				JsonObject c = obj("resource_container_type", "stage_photo");
				c.add("images", images);
				all.add(c);
				break;
			}
			case "cast_map":
				if (b(p, "cast_map")) {
					JsonObject c = obj("resource_container_type", "cast_map");
					c.add("images", photo("castmap_" + s(p, "id"), p.get("id").getAsInt()));
					all.add(c);
				}
				break;
		}
		return list(all, r);
	}

	/** a catch-up or VOD episode: episode_no, expire_at, episode_infos (one per language), resource_containers */
	JsonObject episodeEntry(JsonObject p, String kind, JsonObject ep) {
		String video = s(ep, "video");
		int no = i(ep, "no", 1);
		JsonObject o = new JsonObject();
		o.addProperty("episode_no", no);
		o.addProperty("expire_at", "vod".equals(kind) ? "" : format(now()
				+ conf.get("catchup_expire_days").getAsLong() * 86400000L, "yyyy-MM-dd HH:mm:ss"));
		JsonArray infos = new JsonArray();
		for (String lang : LANGS) {
			JsonObject info = videoBase(p, new Object[]{p, kind, ep, null}, lang);
			info.addProperty("synopsis", s(p, "synopsis"));
			infos.add(info);
		}
		o.add("episode_infos", infos);
		o.add("resource_containers", containers(video));
		return o;
	}

	JsonObject clipGroup(JsonObject p, JsonObject g, int n) {
		JsonObject o = new JsonObject();
		o.addProperty("id", p.get("id").getAsInt() * 10 + n);
		o.addProperty("title", s(g, "title"));
		o.addProperty("title_sc", s(g, "title_sc"));
		o.addProperty("title_en", s(g, "title_en"));
		JsonArray vs = new JsonArray();
		for (JsonObject v : arr(g, "videos")) {
			JsonObject c = videoBase(p, new Object[]{p, "clip", v, g}, "tc");
			c.addProperty("title_en", s(v, "title_en"));
			c.addProperty("is_trailer", b(v, "trailer"));
			c.add("resource_containers", containers(s(v, "video")));
			vs.add(c);
		}
		o.add("videos", vs);
		return o;
	}

	/** the fields every video form shares (ProgrammeVideo) */
	JsonObject videoBase(JsonObject p, Object[] v, String lang) {
		JsonObject ep = (JsonObject) v[2];
		int video = ep.get("video").getAsInt(), no = "clip".equals(v[1]) ? 0 : i(ep, "no", 1);
		JsonObject o = new JsonObject();
		o.addProperty("language", lang);
		o.addProperty("id", video);
		o.addProperty("episode_id", "clip".equals(v[1]) ? video : p.get("id").getAsInt() * 100 + no);
		o.addProperty("programme_id", p.get("id").getAsInt());
		o.addProperty("episode", "" + no);
		o.addProperty("episode_number", no);
		o.addProperty("title", videoTitle(v, lang));
		o.addProperty("duration", i(ep, "seconds", 60));
		o.add("video_image", photo("ep_" + video, video));
		return o;
	}

	String videoTitle(Object[] v, String lang) {
		JsonObject ep = (JsonObject) v[2];
		if (ep.has("title")) return lang.equals("en") ? s(ep, "title_en") : s(ep, "title");
		return lang.equals("en") ? "Episode " + s(ep, "no") : "第" + s(ep, "no") + "集";
	}

	JsonArray containers(String video) {
		JsonObject vo = obj("id", Integer.parseInt(video));
		vo.addProperty("duration", seconds(video));
		JsonArray vs = new JsonArray();
		vs.add(vo);
		JsonObject c = obj("id", Integer.parseInt(video));
		c.addProperty("resource_container_type", "video");
		c.add("videos", vs);
		JsonArray out = new JsonArray();
		out.add(c);
		return out;
	}

	/** an episode in an editorial group or episode list */
	JsonObject episodeItem(String videoId) {
		Object[] v = videos.get(videoId);
		JsonObject p = (JsonObject) v[0], o = videoBase(p, v, "tc");
		o.addProperty("video_id", Integer.parseInt(videoId));
		o.addProperty("episode_no", o.get("episode_number").getAsInt());
		o.addProperty("title_en", videoTitle(v, "en"));
		o.addProperty("item_type", tabType((String) v[1]));
		o.addProperty("programme_title", s(p, "title"));
		o.addProperty("programme_title_en", s(p, "title_en"));
		o.addProperty("programme_path", s(p, "path"));
		o.add("programme_image", photo("prog_" + s(p, "id"), p.get("id").getAsInt()));
		return o;
	}

	/** data_video/id/<video id>: what the episode screen reads about the playing video */
	JsonObject videoData(String videoId, Object[] v) {
		JsonObject p = (JsonObject) v[0];
		int secs = seconds(videoId);
		JsonObject o = new JsonObject();
		o.addProperty("video_id", Integer.parseInt(videoId));
		o.addProperty("programme_id", p.get("id").getAsInt());
		o.addProperty("episode_id", videoBase(p, v, "tc").get("episode_id").getAsInt());
		o.addProperty("item_type", tabType((String) v[1]));
		o.addProperty("item_id", p.get("id").getAsInt());
		o.addProperty("tc_title", s(p, "title") + " " + videoTitle(v, "tc"));
		o.addProperty("sc_title", s(p, "title_sc") + " " + videoTitle(v, "sc"));
		o.addProperty("en_title", s(p, "title_en") + " " + videoTitle(v, "en"));
		o.addProperty("duration", secs);
		JsonArray chapters = new JsonArray();
		if (!"clip".equals(v[1])) {
			o.addProperty("opening_start_at", 15);
			for (int k = 0; k < 3; k++) {
				JsonArray infos = new JsonArray();
				String[] titles = {"第" + (k + 1) + "節", "第" + (k + 1) + "节", "Part " + (k + 1)};
				for (int l = 0; l < 3; l++) {
					JsonObject ci = obj("language", LANGS[l]);
					ci.addProperty("title", titles[l]);
					infos.add(ci);
				}
				JsonObject c = obj("in_time", (double) (secs * k / 3));
				c.add("chapter_infos", infos);
				chapters.add(c);
			}
		}
		o.add("chapters", chapters);
		return o;
	}

	/** video_path: the whole body is the answer; error bodies carry the words the app looks for */
	Answer videoPath(Req r) {
		String vid = id(r.p("id"));
		Object[] v = videos.get(vid);
		if (v == null) return ContentServer.json(200, err("Video Not Exist"));
		if (!signed(r)) return ContentServer.json(200, err("Not Allow"));
		JsonObject p = (JsonObject) v[0];
		boolean pay = "vod".equals(v[1]) && b(p, "pay");
		if (pay) return ContentServer.json(200, err("Not Entitled")); // nothing is ever bought here
		String path = MEDIA + "/hls/vod/" + vid + ".m3u8";
		JsonObject o = new JsonObject();
		o.addProperty("video_id", Integer.parseInt(vid));
		o.addProperty("programme_id", p.get("id").getAsInt());
		o.addProperty("is_pay", pay);
		o.addProperty("is_drm", false);
		o.addProperty("drm_type", "plain");
		o.addProperty("duration", seconds(vid));
		JsonArray streams = new JsonArray(), subtitles = new JsonArray();
		for (String quality : new String[]{"auto", "high", "low"}) {
			JsonObject st = obj("audio", "cantonese");
			st.addProperty("quality", quality);
			st.addProperty("url", quality.equals("auto") ? path : path + "?quality=" + quality);
			streams.add(st);
		}
		for (String lang : new String[]{"tc", "en"}) {
			JsonObject su = obj("language", lang);
			su.addProperty("url", MEDIA + "/subtitle/" + vid + "_" + lang + ".srt");
			subtitles.add(su);
		}
		o.add("streams", streams);
		o.add("subtitles", subtitles);
		return ContentServer.json(200, o);
	}

	/** programme_pooled_status?programme_id=: never owned; a member may buy a coin programme the balance covers */
	Answer pooled(Req r) {
		JsonObject p = programme(r.p("programme_id", r.p("id")));
		Member m = member(r);
		int price = p == null ? 0 : i(p, "coin_price", 0), balance = 0;
		if (m != null) synchronized (m) { balance = m.balance; }
		JsonObject o = new JsonObject();
		o.addProperty("programme_id", p == null ? 0 : p.get("id").getAsInt());
		o.addProperty("is_owned", false);
		o.addProperty("can_purchase", m != null && p != null && b(p, "gocoin") && balance >= price);
		o.addProperty("coin_price", price);
		o.addProperty("display_remain_time", false);
		o.addProperty("remain_time", 0);
		o.addProperty("subscription_item_id", p == null ? 0 : p.get("id").getAsInt());
		o.addProperty("android_phone_purchase_id", p == null ? "" : "mytv_prog_" + s(p, "id"));
		JsonArray out = new JsonArray();
		out.add(o);
		return ok(out);
	}

	/** favorites: GET lists, POST/PUT adds, DELETE removes programme_id, for the member of the token */
	Answer favourites(Req r) {
		Member m = member(r);
		if (m == null) return notLogin();
		String pid = id(r.p("programme_id")), method = r.action();
		synchronized (m) {
			if (method.equals("GET")) {
				List<JsonElement> all = new ArrayList<>();
				List<String> ids = new ArrayList<>(m.favs.keySet());
				for (int k = ids.size() - 1; k >= 0; k--) {
					JsonObject o = flat(programmes.get(ids.get(k)));
					o.addProperty("added_at", format(m.favs.get(ids.get(k)), "yyyy-MM-dd HH:mm:ss"));
					all.add(o);
				}
				return list(all, r);
			}
			if (!programmes.containsKey(pid)) return ContentServer.json(404, err("Programme Not Exist"));
			m.favs.remove(pid);
			if (!method.equals("DELETE")) m.favs.put(pid, now());
			JsonObject o = obj("programme_id", Integer.parseInt(pid));
			o.addProperty("is_favorite", !method.equals("DELETE"));
			return ok(o);
		}
	}

	/** history: POST/PUT records programme_id/video_id/position, DELETE removes one (or all without ids), GET lists */
	Answer history(Req r) {
		Member m = member(r);
		if (m == null) return notLogin();
		String vid = id(r.p("video_id", r.p("id"))), pid = id(r.p("programme_id")), method = r.action();
		if (pid.isEmpty() && videos.containsKey(vid)) pid = s((JsonObject) videos.get(vid)[0], "id");
		synchronized (m) {
			if (method.equals("GET")) {
				List<JsonElement> all = new ArrayList<>();
				List<JsonObject> entries = new ArrayList<>(m.history.values());
				for (int k = entries.size() - 1; k >= 0; k--) {
					JsonObject h = entries.get(k), o = flat(programmes.get(s(h, "programme_id")));
					for (Map.Entry<String, JsonElement> e : h.entrySet()) o.add(e.getKey(), e.getValue());
					all.add(o);
				}
				return list(all, r);
			}
			if (method.equals("DELETE")) {
				if (pid.isEmpty() && vid.isEmpty()) m.history.clear();
				final String fp = pid, fv = vid;
				m.history.values().removeIf(h -> s(h, "programme_id").equals(fp) && (fv.isEmpty() || s(h, "video_id").equals(fv)));
				return ok(obj("removed", pid.isEmpty() ? vid : pid));
			}
			if (!programmes.containsKey(pid)) return ContentServer.json(404, err("Programme Not Exist"));
			JsonObject h = obj("programme_id", Integer.parseInt(pid));
			if (videos.containsKey(vid)) {
				h.addProperty("video_id", Integer.parseInt(vid));
				Object[] v = videos.get(vid);
				h.addProperty("episode_no", "clip".equals(v[1]) ? 0 : i((JsonObject) v[2], "no", 0));
				h.addProperty("episode_title", videoTitle(v, "tc"));
				h.addProperty("duration", seconds(vid));
			}
			h.addProperty("position", r.n("position", r.n("progress", 0)));
			h.addProperty("updated_at", format(now(), "yyyy-MM-dd HH:mm:ss"));
			String key = vid.isEmpty() ? "p" + pid : "v" + vid;
			m.history.remove(key);
			m.history.put(key, h);
			return ok(h);
		}
	}

	/** the "t" header signs the request's time: CRC-32 of its digits in lower-case hex (as CrcHelper makes it) */
	static boolean signed(Req r) {
		CRC32 crc = new CRC32();
		crc.update(r.p("time").getBytes(StandardCharsets.UTF_8));
		return !r.p("time").isEmpty() && Long.toHexString(crc.getValue()).equals(r.header("t"));
	}

	Member member(Req r) {
		if (!r.member()) return null;
		return members.computeIfAbsent(r.token(), t -> {
			Member m = new Member();
			JsonObject c = conf.getAsJsonObject("coins");
			m.balance = i(c, "start_balance", 0);
			JsonObject tr = obj("id", 1);
			tr.addProperty("amount", m.balance);
			tr.addProperty("balance", m.balance);
			tr.addProperty("description", s(c, "start_description"));
			tr.addProperty("description_en", s(c, "start_description_en"));
			tr.addProperty("created_at", format(now(), "yyyy-MM-dd HH:mm:ss"));
			m.transactions.add(tr);
			return m;
		});
	}

	List<JsonElement> programmeList(Req r) {
		List<JsonElement> all = new ArrayList<>();
		String path = r.p("path", r.p("category")), ch = r.p("channel"), artist = id(r.p("artist", r.p("cast")));
		for (JsonObject p : programmes.values()) {
			if (!inPath(p, path)) continue;
			if (!ch.isEmpty() && !ch.equals(s(p, "channel")) && !ch.equals(s(channels.get(s(p, "channel")), "code"))) continue;
			if (!artist.isEmpty() && !hasArtist(p, artist)) continue;
			if (!r.p("year").isEmpty() && !r.p("year").equals(s(p, "year"))) continue;
			if (!r.p("genre").isEmpty() && !r.p("genre").equalsIgnoreCase(s(p, "genre"))) continue;
			if (!r.p("id").isEmpty() && !("," + r.p("id") + ",").contains("," + s(p, "id") + ",")) continue;
			all.add(flat(p));
		}
		return all;
	}

	/** a listing path is a category path or a channel code */
	boolean inPath(JsonObject p, String path) {
		return path.isEmpty() || path.equalsIgnoreCase(s(p, "category")) || path.equalsIgnoreCase(s(channels.get(s(p, "channel")), "code"));
	}

	/** filters of a category, computed from its programmes: year and genre with their values */
	JsonArray filters(String path) {
		LinkedHashMap<String, JsonObject> years = new LinkedHashMap<>(), genres = new LinkedHashMap<>();
		for (JsonObject p : programmes.values())
			if (inPath(p, path)) {
				JsonObject y = obj("value", s(p, "year"));
				y.addProperty("name", s(p, "year"));
				years.put(s(p, "year"), y);
				JsonObject g = obj("value", s(p, "genre")), names = data.getAsJsonObject("genres").getAsJsonObject(s(p, "genre"));
				for (String l : LANGS) g.addProperty("name_" + l, s(names, l));
				g.addProperty("name", s(names, "tc"));
				genres.put(s(p, "genre"), g);
			}
		JsonArray out = new JsonArray();
		out.add(filter("year", "年份", "Year", years));
		out.add(filter("genre", "類型", "Genre", genres));
		return out;
	}

	JsonObject filter(String key, String tc, String en, Map<String, JsonObject> options) {
		JsonObject f = obj("key", key);
		f.addProperty("name", tc);
		f.addProperty("name_en", en);
		JsonArray o = new JsonArray();
		for (JsonObject v : options.values()) o.add(v);
		f.add("options", o);
		return f;
	}

	List<JsonElement> related(JsonObject p) {
		List<JsonElement> all = new ArrayList<>();
		if (p != null && p.has("related")) for (JsonElement e : p.getAsJsonArray("related")) {
			JsonObject q = programmes.get(e.getAsString());
			if (q != null) all.add(flat(q));
		}
		return all;
	}

	/** one entry per cast member: cast_infos per language (name, id, character) and a photo */
	List<JsonElement> castEntries(JsonObject p) {
		List<JsonElement> all = new ArrayList<>();
		if (p != null) for (JsonObject c : arr(p, "cast")) {
			JsonObject a = artists.get(s(c, "artist"));
			JsonArray infos = new JsonArray();
			for (String l : LANGS) {
				JsonObject ci = obj("language", l);
				ci.addProperty("id", a.get("id").getAsInt());
				ci.addProperty("name", l.equals("tc") ? s(a, "name") : s(a, "name_" + l));
				ci.addProperty("character", l.equals("en") ? s(c, "character_en") : s(c, "character"));
				infos.add(ci);
			}
			JsonObject o = obj("id", a.get("id").getAsInt());
			o.add("cast_infos", infos);
			o.add("images", photo("artist_" + s(a, "id"), a.get("id").getAsInt()));
			all.add(o);
		}
		return all;
	}

	JsonObject artist(JsonObject a) {
		JsonObject o = a.deepCopy();
		o.addProperty("image", img("artist_" + s(a, "id"), "200"));
		o.add("artist_image", photo("artist_" + s(a, "id"), a.get("id").getAsInt()));
		JsonArray ids = new JsonArray();
		for (JsonObject p : programmes.values()) if (hasArtist(p, s(a, "id"))) ids.add(p.get("id").getAsInt());
		o.add("programme_ids", ids);
		o.addProperty("programme_count", ids.size());
		return o;
	}

	JsonObject channel(JsonObject c) {
		JsonObject o = new JsonObject();
		o.addProperty("id", s(c, "id"));
		o.addProperty("channel_id", s(c, "id"));
		o.addProperty("channel", s(c, "code"));
		o.addProperty("epg_code", s(c, "epg_code"));
		o.add("title", c.get("title"));
		o.add("ad", obj("channel", s(c, "code")));
		o.addProperty("banner", img("live_" + s(c, "code"), "ori"));
		o.addProperty("logo", img("logo_" + s(c, "code"), "128"));
		o.addProperty("live_link", "http://api.example/live/" + s(c, "code") + "/link");
		o.addProperty("enable_ad_insert", b(c, "ad_insert"));
		return o;
	}

	JsonObject category(JsonObject c) {
		JsonObject o = c.deepCopy();
		o.addProperty("image", img("cat_" + s(c, "path"), "ori"));
		int n = 0;
		for (JsonObject p : programmes.values()) if (s(p, "category").equals(s(c, "path"))) n++;
		o.addProperty("programme_count", n);
		return o;
	}

	JsonObject category(String path) {
		for (JsonObject c : arr(data, "categories")) if (s(c, "path").equals(path)) return c;
		return null;
	}

	JsonObject group(JsonObject g) {
		JsonObject o = new JsonObject();
		o.addProperty("id", s(g, "id"));
		o.addProperty("editorial_group_id", s(g, "id"));
		o.addProperty("editorial_group_name", s(g, "name"));
		o.addProperty("editorial_group_name_en", s(g, "name_en"));
		o.addProperty("editorial_label", s(g, "label"));
		o.addProperty("display_type", i(g, "display_type", 1));
		o.addProperty("editorial_group_type", s(g, "type"));
		o.add("editorial_group_image", photo("group_" + s(g, "id"), Integer.parseInt(s(g, "id"))));
		return o;
	}

	List<JsonElement> groupItems(JsonObject g) {
		List<JsonElement> all = new ArrayList<>();
		for (JsonElement e : g.getAsJsonArray("items")) {
			String id = e.getAsString();
			if ("episode".equals(s(g, "type")) && videos.containsKey(id)) all.add(episodeItem(id));
			else if (programmes.containsKey(id)) all.add(flat(programmes.get(id)));
		}
		return all;
	}

	JsonObject webmpm(JsonObject b) {
		JsonObject o = b.deepCopy();
		o.remove("categories");
		o.addProperty("image", img("mpm_" + s(b, "id"), "ori"));
		o.add("images", photo("mpm_" + s(b, "id"), Integer.parseInt(s(b, "id"))));
		return o;
	}

	// ---- matching ----

	boolean matchesTitle(JsonObject p, String k) {
		return contains(s(p, "title"), k) || contains(s(p, "title_sc"), k) || contains(s(p, "title_en"), k);
	}

	boolean matchesProgramme(JsonObject p, String k) {
		if (k.isEmpty()) return false;
		if (matchesTitle(p, k)) return true;
		for (JsonObject c : arr(p, "cast")) if (matchesArtist(artists.get(s(c, "artist")), k)) return true;
		return false;
	}

	boolean matchesArtist(JsonObject a, String k) {
		return k.isEmpty() || contains(s(a, "name"), k) || contains(s(a, "name_sc"), k) || contains(s(a, "name_en"), k);
	}

	boolean hasArtist(JsonObject p, String artistId) {
		for (JsonObject c : arr(p, "cast")) if (s(c, "artist").equals(artistId)) return true;
		return false;
	}

	static boolean contains(String s, String k) {
		return !k.isEmpty() && s.toLowerCase(Locale.ROOT).contains(k.toLowerCase(Locale.ROOT));
	}

	static boolean has(JsonArray a, String value) {
		for (JsonElement e : a) if (e.getAsString().equalsIgnoreCase(value)) return true;
		return false;
	}

	static boolean inCategory(JsonObject o, String category) {
		return has(o.getAsJsonArray("categories"), category);
	}

	// ---- small helpers ----

	String tabType(String kind) { return conf.getAsJsonObject("tab_types").get(kind).getAsString(); }

	JsonObject programme(String id) { return programmes.get(id(id)); }

	static JsonObject named(String name, JsonObject o) {
		JsonObject n = obj("name", name);
		n.addProperty("id", o.get("id").getAsInt());
		return n;
	}

	static String img(String key, String size) { return IMG + key + (size.equals("ori") ? "" : "_" + size) + ".png"; }

	static JsonObject image(String key, int id) {
		JsonObject urls = new JsonObject();
		for (String size : new String[]{"ori", "200", "128"}) urls.addProperty(size, img(key, size));
		JsonObject o = obj("id", id);
		o.add("urls", urls);
		o.add("image_url", urls);
		return o;
	}

	/** the photo JSON the app reads: a list of {id, urls and image_url: {ori, 200, 128}} */
	static JsonArray photo(String key, int id) {
		JsonArray a = new JsonArray();
		a.add(image(key, id));
		return a;
	}

	static Answer ok(JsonElement content) { return ContentServer.json(200, success(content)); }

	static JsonObject success(JsonElement content) {
		JsonObject o = obj("status", "success");
		o.add("content", content);
		return o;
	}

	static Answer list(List<JsonElement> all, Req r) {
		int offset = r.n("offset", 0), limit = r.n("limit", all.size());
		JsonObject meta = obj("total", all.size());
		meta.addProperty("offset", offset);
		meta.addProperty("limit", limit);
		JsonObject o = success(page(all, offset, limit));
		o.add("meta", meta);
		return ContentServer.json(200, o);
	}

	static JsonArray page(List<JsonElement> all, int offset, int limit) {
		JsonArray out = new JsonArray();
		for (int k = Math.max(0, offset); k < all.size() && k < offset + Math.max(0, limit); k++) out.add(all.get(k));
		return out;
	}

	static List<JsonElement> list(JsonArray a) {
		List<JsonElement> l = new ArrayList<>();
		for (JsonElement e : a) l.add(e);
		return l;
	}

	static Answer notLogin() { return ContentServer.json(401, err("Not Login")); }

	static JsonObject err(String message) {
		JsonObject o = obj("status", "error");
		o.addProperty("message", message);
		return o;
	}

	static JsonObject obj(String k, Object v) {
		JsonObject o = new JsonObject();
		if (v instanceof Number) o.addProperty(k, (Number) v);
		else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
		else o.addProperty(k, String.valueOf(v));
		return o;
	}

	static List<JsonObject> arr(JsonObject o, String k) {
		List<JsonObject> l = new ArrayList<>();
		if (o != null && o.has(k) && o.get(k).isJsonArray())
			for (JsonElement e : o.getAsJsonArray(k)) if (e.isJsonObject()) l.add(e.getAsJsonObject());
		return l;
	}

	static String s(JsonObject o, String k) {
		return o != null && o.has(k) && !o.get(k).isJsonNull() && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
	}

	static int i(JsonObject o, String k, int def) { return o != null && o.has(k) ? o.get(k).getAsInt() : def; }

	static boolean b(JsonObject o, String k) { return o != null && o.has(k) && o.get(k).getAsBoolean(); }

	static String flag(boolean b) { return b ? "1" : "0"; }

	/** ids come back from the app as "1001", "1001.0" or " 1001 " */
	static String id(String raw) {
		if (raw == null) return "";
		String s = raw.trim();
		return s.matches("-?\\d+\\.0*") ? s.substring(0, s.indexOf('.')) : s;
	}

	/** wall-clock ms read through java.time, which a Robolectric sandbox does not redirect to its fake clock */
	static long now() { return Instant.now().toEpochMilli(); }

	static String format(long ms, String pattern) { return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms)); }

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			int p = k < x.length ? num(x[k]) : 0, q = k < y.length ? num(y[k]) : 0;
			if (p != q) return Integer.compare(p, q);
		}
		return 0;
	}

	static int num(String s) {
		try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (NumberFormatException e) { return 0; }
	}
}
