// Stand-in for the app's backend: the profile edit, red packets and coins, recharge orders, forwarding
// a message to a chat, the tag list, the splash ad and version, the web pages of the "my" screens (the wallet's home
// page shows the user's coins) and the new version's file.
package com.dalvadex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import static com.dalvadex.stub.Store.str;

public class MyApi implements Router.Api {

	/** Adds a message from the user to the group, as a pull returns it. */
	static JsonObject addMsg(Store s, JsonObject me, String gno, String tp, String msg) {
		JsonObject m = new JsonObject();
		long now = System.currentTimeMillis();
		m.addProperty("gmid", s.nextId());
		m.addProperty("mid", str(m, "gmid"));
		m.addProperty("gno", gno);
		m.addProperty("oid", str(me, "oid"));
		m.addProperty("nm", str(me, "nm"));
		m.addProperty("img", str(me, "img"));
		m.addProperty("tp", tp);
		m.addProperty("msg", msg);
		m.addProperty("st", "Y");
		m.addProperty("lts", now);
		m.addProperty("ults", now);
		s.list("messages").add(m);
		return m;
	}

	static long coins(JsonObject me) {
		return me.has("coin") ? me.get("coin").getAsLong() : 0;
	}

	@Override
	public void register(Router r) {
		Store s = r.store;
		r.on("/base/profile/v2/eUp", q -> {
			JsonObject me = q.needUser();
			// Only sx is written back to the user; no other field the edit request sends is
			// applied.
			if (q.param("sx") != null) me.addProperty("sx", q.param("sx"));
			JsonObject u = CoreApi.publicUser(me);
			u.addProperty("uoid", str(me, "oid"));
			return u;
		});
		r.on("/god/order/v2/gcf", q -> Router.ok("coin", String.valueOf(coins(q.needUser()))));
		r.on("/god/rPaper/191252", q -> {
			JsonObject me = q.needUser();
			JsonObject g = s.group(q.param("gno"));
			if (g == null) return Router.fail("No such group");
			long lts = System.currentTimeMillis();
			return Router.ok("mCount", Store.arr(g, "members").size(), "wLeft", coins(me) / 1000.0,
					"sign", Integer.toHexString((str(me, "oid") + q.param("gno") + lts).hashCode()), "lts", lts);
		});
		r.on("/god/rPaper/521257", q -> {
			JsonObject me = q.needUser();
			String gno = q.param("gno");
			if (s.group(gno) == null) return Router.fail("No such group");
			long rwds = (long) Double.parseDouble(q.param("rwds", "0"));
			if (rwds <= 0) return Router.fail("No amount");
			if (rwds > coins(me)) {
				JsonObject poor = Router.fail("Not enough coins");
				poor.addProperty("error", "-2");
				return poor;
			}
			me.addProperty("coin", coins(me) - rwds);
			JsonObject packet = new JsonObject();
			packet.addProperty("pmid", s.nextId());
			packet.addProperty("nt", q.param("nt", ""));
			packet.addProperty("sts", q.param("lts", ""));
			packet.addProperty("sign", q.param("sign", ""));
			packet.addProperty("ptype", q.param("ptype"));
			packet.addProperty("rwds", rwds);
			packet.addProperty("mcnt", q.param("mcnt"));
			return addMsg(s, me, gno, "120", Router.GSON.toJson(packet)).deepCopy();
		});
		// A recharge is an order the billing stand-in (/god/order/v2/dpf) never sees paid.
		r.on("/god/order/v2/rchg", q -> {
			JsonObject me = q.needUser();
			JsonObject o = new JsonObject();
			o.addProperty("oc", s.nextId());
			o.addProperty("oid", str(me, "oid"));
			o.addProperty("tp", "C");
			o.addProperty("amt", q.param("amt", "0"));
			o.addProperty("paid", "N");
			s.list("orders").add(o);
			return Router.ok("oc", str(o, "oc"), "amt", str(o, "amt"));
		});
		r.on("/god/groupMsg/fwd", q -> {
			JsonObject me = q.needUser();
			String gno = q.param("gno");
			JsonObject g = s.group(gno);
			if (g == null || !Store.has(g, "members", str(me, "oid"))) return Router.fail("Not a member of the group");
			JsonObject src = s.find("messages", "gmid", q.param("gmid"));
			String tp = src != null ? str(src, "tp") : q.param("tp");
			String msg = src != null ? str(src, "msg") : q.param("msg");
			if (tp == null || msg == null) return Router.fail("Nothing to forward");
			return addMsg(s, me, gno, tp, msg).deepCopy();
		});
		r.on("/god/groupMsg/152112", q -> {
			JsonArray tags = new JsonArray();
			for (JsonElement e : s.list("tags")) {
				JsonObject t = new JsonObject();
				t.addProperty("tagNm", str(e.getAsJsonObject(), "nm"));
				tags.add(t);
			}
			return Router.ok("tags", tags);
		});
		// The splash ad (if the "ads" list holds one) and the newest version of the app
		r.on("/base/app/start", q -> {
			JsonObject reply = Router.ok();
			JsonArray ads = s.list("ads");
			if (ads.size() > 0) reply.add("ad", ads.get(0));
			JsonArray vers = s.list("appVersions");
			if (vers.size() > 0) {
				JsonObject v = vers.get(vers.size() - 1).getAsJsonObject();
				reply.addProperty("ver", str(v, "ver"));
				reply.addProperty("desc", str(v, "desc"));
			}
			return reply;
		});
		// Every /web/ path gets the same placeholder page, with the requested path as its heading
		// and one link to /web/more.
		r.on("/web/*", q -> new Router.Raw(200, "text/html; charset=utf-8",
				("<html><body><h1>" + q.path + "</h1><a href=\"/web/more\">more</a></body></html>").getBytes(StandardCharsets.UTF_8)));
		r.on("/base/wall/v2/gWal", q -> new Router.Raw(200, "text/html; charset=utf-8", ("<html><body><h1>Coins: " + coins(q.needUser())
				+ "</h1><a href=\"/web/recharge\">recharge</a></body></html>").getBytes(StandardCharsets.UTF_8)));
		// The download is 64 KiB of zero bytes sent under the package-archive type, not an
		// installable package.
		r.on("/base/app/apk", q -> new Router.Raw(200, "application/vnd.android.package-archive",
				new byte[64 * 1024]));
	}
}
