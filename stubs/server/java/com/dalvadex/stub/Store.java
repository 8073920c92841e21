// Stand-in for the app's backend: the in-memory state, loaded from stubs/server/seed.json.
// Every list of the seed file is a top-level JsonArray of JsonObjects (users, friendships, groups,
// messages, goods, tripShares, tags, ...). A helper adding an area adds its list to seed.json and
// reads it with list("name"); a list missing from the seed is created empty.
package com.dalvadex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Store {
	/** Folder of seed.json (surefire sets stub.root); OSS objects go to its target/oss sibling. */
	public static File root() {
		return new File(System.getProperty("stub.root", "stubs/server"));
	}

	private JsonObject data;
	/** access_token -> oid; guest tokens map to "". */
	private final Map<String, String> tokens = new HashMap<>();
	private final AtomicLong seq = new AtomicLong(System.currentTimeMillis() / 1000 * 10);

	Store() {
		reset();
	}

	/** Reloads the seed; tokens of the seeded users (their "token" field) stay valid. */
	public synchronized void reset() {
		try (Reader r = new InputStreamReader(Files.newInputStream(new File(root(), "seed.json").toPath()), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("stub server: cannot read seed.json under " + root().getAbsolutePath(), e);
		}
		tokens.clear();
		for (JsonElement u : list("users")) {
			String tk = str(u.getAsJsonObject(), "token");
			if (!tk.isEmpty()) tokens.put(tk, str(u.getAsJsonObject(), "oid"));
		}
	}

	/** The named top-level list of the seed (created empty when missing). */
	public synchronized JsonArray list(String name) {
		if (!data.has(name) || !data.get(name).isJsonArray()) data.add(name, new JsonArray());
		return data.getAsJsonArray(name);
	}

	/** First object of the list whose field equals value, or null. */
	public synchronized JsonObject find(String list, String field, String value) {
		if (value == null) return null;
		for (JsonElement e : list(list)) {
			JsonObject o = e.getAsJsonObject();
			if (value.equals(str(o, field))) return o;
		}
		return null;
	}

	public JsonObject user(String oid) {
		return find("users", "oid", oid);
	}

	public JsonObject group(String gno) {
		return find("groups", "gno", gno);
	}

	/** A fresh numeric id, unique for this run (use as gmid, prodId, lts...). */
	public String nextId() {
		return String.valueOf(seq.incrementAndGet());
	}

	public synchronized String newToken(String oid) {
		String tk = "tk-" + nextId();
		tokens.put(tk, oid == null ? "" : oid);
		return tk;
	}

	/** oid for the token, "" for a guest token, null when unknown. */
	public synchronized String oidOf(String token) {
		return token == null ? null : tokens.get(token);
	}

	/** Field as a string ("" when absent or null). */
	public static String str(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** True when the JsonArray field of o holds the string value. */
	public static boolean has(JsonObject o, String arrayField, String value) {
		if (o == null || !o.has(arrayField) || !o.get(arrayField).isJsonArray()) return false;
		for (JsonElement e : o.getAsJsonArray(arrayField)) if (e.getAsString().equals(value)) return true;
		return false;
	}

	/** The JsonArray field of o, created when missing. */
	public static JsonArray arr(JsonObject o, String field) {
		if (!o.has(field) || !o.get(field).isJsonArray()) o.add(field, new JsonArray());
		return o.getAsJsonArray(field);
	}
}
