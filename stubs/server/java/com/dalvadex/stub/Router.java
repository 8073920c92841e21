// Stand-in for the app's backend: the one router every endpoint goes through.
//
// HOW TO ADD YOUR ENDPOINTS (one file per area, e.g. ChatApi.java):
//   public class ChatApi implements Router.Api {
//       public void register(Router r) {
//           r.on("/god/groupMsg/263213", q -> {
//               JsonObject me = q.needUser();              // unknown/guest token -> HTTP 401
//               String gno = q.param("gno");               // form body or query; q.params("x") for repeats
//               JsonObject g = r.store.group(gno);         // state: r.store.list("messages"), find(), nextId()
//               if (g == null) return Router.fail("no such group");
//               return Router.ok("msgs", someJsonArray);  // {"error":"0","msgs":[...]}
//           });
//       }
//   }
// then add ONE line `new ChatApi(),` to APIS below, and your seed lists to stubs/server/seed.json.
// A handler returns a Map, a POJO or a JsonObject: it is written as flat JSON with "error":"0" added
// when missing (Router.fail(msg) gives "error":"-1" + "msg"). Return a Router.Raw for non-JSON bodies,
// or throw Router.Status for a bare HTTP status. Handlers run one at a time (one lock on the state).
// A fixed host (www.qrservice.example, reached through the test JVM's http proxy setting) may be routed
// on its own with r.on("www.qrservice.example/path", h); a key ending in "*" matches a path prefix.
package com.dalvadex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Router {
	/** Each area registers its endpoints here. */
	public interface Api {
		void register(Router r);
	}

	/** The areas, one line each. */
	static final Api[] APIS = {
			new CoreApi(),
			new SendApi(),
			new FriendApi(),
			new QrApi(),
			new MyApi(),
			new LiveApi(),
			new ChatApi(),
			new HomeApi(),
			new TripApi(),
			new MediaApi(),
	};

	public interface Handler {
		Object handle(Req q) throws Exception;
	}

	/** Thrown by a handler to answer a bare HTTP status (401 for an unknown token, 404...). */
	public static class Status extends RuntimeException {
		public final int status;

		public Status(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	/** A non-JSON reply. */
	public static class Raw {
		public final int status;
		public final String type;
		public final byte[] body;

		public Raw(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public final Store store;
	private final Map<String, Handler> routes = new HashMap<>();

	Router(Store store) {
		this.store = store;
		for (Api a : APIS) a.register(this);
	}

	/** Registers a handler for a path ("/god/x"), a host+path ("host/x") or a prefix ("/p/*"). */
	public void on(String key, Handler h) {
		routes.put(key, h);
	}

	/** {"error":"0", k1:v1, ...} */
	public static JsonObject ok(Object... kv) {
		JsonObject o = new JsonObject();
		o.addProperty("error", "0");
		for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	/** {"error":"-1","msg":msg} */
	public static JsonObject fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("error", "-1");
		o.addProperty("msg", msg);
		return o;
	}

	private Handler lookup(String host, String path) {
		Handler h = routes.get(host + path);
		if (h == null) h = routes.get(path);
		String best = null;
		if (h == null) for (String k : routes.keySet())
			if (k.endsWith("*") && (path.startsWith(k.substring(0, k.length() - 1)) || (host + path).startsWith(k.substring(0, k.length() - 1)))
					&& (best == null || k.length() > best.length())) best = k;
		return h != null ? h : best == null ? null : routes.get(best);
	}

	void serve(HttpExchange ex) throws IOException {
		Object out;
		int status = 200;
		try {
			Req q = new Req(ex, store);
			Handler h = lookup(q.host, q.path);
			if (h == null) throw new Status(404, "no endpoint " + q.path);
			synchronized (store) {
				out = h.handle(q);
			}
		} catch (Status s) {
			status = s.status;
			out = fail(s.getMessage());
			((JsonObject) out).addProperty("code", String.valueOf(s.status));
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = fail(String.valueOf(e));
			((JsonObject) out).addProperty("code", "500");
		}
		if (out instanceof Raw) {
			Raw r = (Raw) out;
			send(ex, r.status, r.type, r.body);
			return;
		}
		JsonElement j = GSON.toJsonTree(out == null ? new LinkedHashMap<>() : out);
		if (j.isJsonObject() && !j.getAsJsonObject().has("error")) j.getAsJsonObject().addProperty("error", "0");
		send(ex, status, "application/json;charset=UTF-8", GSON.toJson(j).getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null) OssApi.header(ex, "Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			if (!head) o.write(body);
		}
	}
}
