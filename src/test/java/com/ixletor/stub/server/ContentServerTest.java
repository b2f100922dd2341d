package com.ixletor.stub.server;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The content stand-in answers through the app's own host names (stubs/hosts) over HTTP and HTTPS. */
public class ContentServerTest {
	static final String FAV = "https://api.example/rest_app_user_settings_api/favorites/format/json";

	@BeforeClass
	public static void startServer() {
		ContentServer.start();
	}

	static JsonObject call(String method, String url, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (token != null) c.setRequestProperty("token", token);
		try (InputStreamReader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	static String ids(JsonArray items) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < items.size(); i++) b.append(items.get(i).getAsJsonObject().get("programme_id").getAsInt()).append(' ');
		return b.toString().trim();
	}

	@Test
	public void editorialGroupIsPagedByOffsetAndLimit() throws Exception {
		JsonObject group = call("GET", "http://api.example/rest_editorial_api/group/format/json?id=11&offset=2&limit=2", null)
				.getAsJsonArray("content").get(0).getAsJsonObject();
		assertEquals("1003 1004", ids(group.getAsJsonArray("items")));
		assertEquals(5, group.get("total").getAsInt());
	}

	@Test
	public void favouritesAreAddedListedAndRemovedPerToken() throws Exception {
		String me = "member-token-test-" + System.nanoTime(), other = me + "-other";
		call("POST", FAV + "?programme_id=1003.0", me);
		call("POST", FAV + "?programme_id=1001", me);
		assertEquals("1001 1003", ids(call("GET", FAV, me).getAsJsonArray("content")));
		assertEquals("", ids(call("GET", FAV, other).getAsJsonArray("content")));
		call("DELETE", FAV + "?programme_id=1003", me);
		assertEquals("1001", ids(call("GET", FAV, me).getAsJsonArray("content")));
	}

	@Test
	public void userCallsWithoutMemberTokenAreRefused() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(FAV).openConnection();
		assertEquals(401, c.getResponseCode());
	}
}
