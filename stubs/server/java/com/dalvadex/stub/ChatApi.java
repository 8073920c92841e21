// Stand-in for the app's backend: the group chat. Messages live in "messages" (gmid, gno, oid, tp,
// msg = the JSON body as a string, st Y/N, lts, ults = time of the last change, fvr, likes, isSelected,
// to = the only member a notice is for). Groups keep members, admins, creatorOnly, banUserIds, stOpenIds,
// paid, favs and an optional entry fee ePrice/eTips. Danmu live in "tanmus", logs in "logs".
package com.dalvadex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.dalvadex.stub.Store.arr;
import static com.dalvadex.stub.Store.has;
import static com.dalvadex.stub.Store.str;

public class ChatApi implements Router.Api {
	/** Messages per page of a pull. */
	static final int PAGE = 20;
	/** Date headers group the messages of five minutes. */
	static final long GLTS = 5 * 60 * 1000L;
	/** Type of the notices (fan muted, speaking mode changed) a member pulls with the messages. */
	static final String TP_NOTICE = "9999";

	static long num(JsonObject o, String f) {
		return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsLong() : 0;
	}

	static JsonObject group(Store s, Req q, String param) {
		JsonObject g = s.group(q.param(param));
		if (g == null) throw new Router.Status(200, "No such group");
		return g;
	}

	static boolean isOwner(JsonObject g, String oid) {
		return str(g, "oid").equals(oid);
	}

	static boolean isManager(JsonObject g, String oid) {
		return isOwner(g, oid) || has(g, "adminIds", oid);
	}

	/** A message as the app reads it (GMsg): sender name and head, date group, my like. */
	static JsonObject view(Store s, JsonObject m, String me) {
		JsonObject o = m.deepCopy();
		o.remove("likes");
		o.remove("to");
		JsonObject u = s.user(str(m, "oid"));
		if (str(o, "nm").isEmpty()) o.addProperty("nm", str(u, "nm"));
		if (str(o, "img").isEmpty()) o.addProperty("img", str(u, "img"));
		if (str(o, "mid").isEmpty()) o.addProperty("mid", str(m, "gmid"));
		o.addProperty("glts", num(m, "lts") / GLTS * GLTS);
		o.addProperty("fvr", num(m, "fvr"));
		o.addProperty("bf", has(m, "likes", me) ? "Y" : "N");
		JsonObject g = s.group(str(m, "gno"));
		o.addProperty("isAdmin", g != null && isManager(g, str(m, "oid")) ? "Y" : "N");
		return o;
	}

	/** Adds a message to the group (ults = lts = now) and answers it with error "0". */
	static JsonObject add(Store s, JsonObject g, String oid, String tp, JsonObject body, String to) {
		long now = System.currentTimeMillis();
		JsonObject m = new JsonObject();
		m.addProperty("gmid", s.nextId());
		m.addProperty("mid", str(m, "gmid"));
		m.addProperty("gno", str(g, "gno"));
		m.addProperty("oid", oid);
		m.addProperty("tp", tp);
		m.addProperty("msg", body.toString());
		m.addProperty("st", "Y");
		m.addProperty("lts", now);
		m.addProperty("ults", now);
		if (to != null) m.addProperty("to", to);
		s.list("messages").add(m);
		JsonObject o = view(s, m, oid);
		o.addProperty("error", "0");
		return o;
	}

	/** A notice (PushContent: content, gno) for one member, or for every member but the sender when to is null. */
	static void notice(Store s, JsonObject g, String from, String content, String gno, String to) {
		JsonObject pc = new JsonObject();
		pc.addProperty("content", content);
		pc.addProperty("gno", gno);
		if (to != null) {
			add(s, g, from, TP_NOTICE, pc, to);
			return;
		}
		for (JsonElement e : arr(g, "members"))
			if (!e.getAsString().equals(from)) add(s, g, from, TP_NOTICE, pc, e.getAsString());
	}

	static JsonObject msg(Store s, String gmid) {
		JsonObject m = s.find("messages", "gmid", gmid);
		if (m == null) throw new Router.Status(200, "No such message");
		return m;
	}

	static double price(JsonObject g) {
		return g.has("ePrice") ? g.get("ePrice").getAsDouble() : 0;
	}

	/** Members pay the entry fee once; the owner and members of free groups never do. */
	static boolean paid(JsonObject g, String oid) {
		return price(g) <= 0 || isOwner(g, oid) || has(g, "paid", oid);
	}

	@Override
	public void register(Router r) {
		Store s = r.store;

		// Pull: f=N the messages changed after ults (the last PAGE without ults), f=O the PAGE before ults
		// -> GMsgResp {msgs}, oldest first. Notices show only to the member they are for.
		r.on("/god/groupMsg/263213", q -> {
			String me = q.user() == null ? "" : str(q.user(), "oid");
			JsonObject g = group(s, q, "gno");
			long ults = Long.parseLong(q.param("ults", "0"));
			boolean older = "O".equals(q.param("f"));
			List<JsonObject> found = new ArrayList<>();
			for (JsonElement e : s.list("messages")) {
				JsonObject m = e.getAsJsonObject();
				if (!str(m, "gno").equals(str(g, "gno")) || (m.has("to") && !str(m, "to").equals(me))) continue;
				long u = num(m, "ults");
				if (older ? ults > 0 && u < ults : u > ults) found.add(m);
			}
			found.sort((a, b) -> Long.compare(num(a, "ults"), num(b, "ults")));
			if (older || ults == 0) found = found.subList(Math.max(0, found.size() - PAGE), found.size());
			JsonArray msgs = new JsonArray();
			for (JsonObject m : found) msgs.add(view(s, m, me));
			return Router.ok("msgs", msgs);
		});

		// Text: {gno, text, aoid?} -> GMsg of tp 80 with {text, aoid}
		r.on("/god/groupMsg/133865", q -> {
			String me = q.oid();
			JsonObject g = group(s, q, "gno");
			if (!has(g, "members", me) && !isOwner(g, me)) return Router.fail("Not a member");
			if (q.param("text", "").trim().isEmpty()) return Router.fail("Empty text");
			JsonObject body = new JsonObject();
			body.addProperty("text", q.param("text"));
			if (q.param("aoid") != null) body.addProperty("aoid", q.param("aoid"));
			return add(s, g, me, "80", body, null);
		});

		// Location: {gno, msg = MsgLocation JSON} -> GMsg of tp 30
		r.on("/god/groupMsg/sLoc", q -> {
			JsonObject g = group(s, q, "gno");
			return add(s, g, q.oid(), "30", com.google.gson.JsonParser.parseString(q.param("msg", "{}")).getAsJsonObject(), null);
		});

		// News: {gno, title, url, pic} -> GMsg of tp 90 (NewsMsg)
		r.on("/god/groupMsg/sNews", q -> {
			JsonObject me = q.needUser();
			JsonObject g = group(s, q, "gno");
			JsonObject news = new JsonObject();
			for (String f : new String[]{"title", "url", "pic"}) news.addProperty(f, q.param(f, ""));
			news.addProperty("gno", str(g, "gno"));
			news.addProperty("pubNm", str(me, "nm"));
			news.addProperty("pubOid", str(me, "oid"));
			return add(s, g, str(me, "oid"), "90", news, null);
		});

		// Share a live room fGno into group tGno -> GMsg of tp 100 (LiveRoomAd) in tGno
		r.on("/god/groupMsg/796931", q -> {
			JsonObject from = group(s, q, "fGno");
			JsonObject to = group(s, q, "tGno");
			JsonObject ad = new JsonObject();
			ad.addProperty("gno", str(from, "gno"));
			ad.addProperty("nm", str(from, "nm"));
			ad.addProperty("cp", str(from, "ico"));
			return add(s, to, q.oid(), "100", ad, null);
		});

		// Delete a message {gmid}: its sender, the group owner or an admin -> st N (pulled as a deletion)
		r.on("/god/groupMsg/779563", q -> {
			String me = q.oid();
			JsonObject m = msg(s, q.param("gmid"));
			JsonObject g = s.group(str(m, "gno"));
			if (!str(m, "oid").equals(me) && (g == null || !isManager(g, me))) return Router.fail("Not allowed");
			m.addProperty("st", "N");
			m.addProperty("ults", System.currentTimeMillis());
			return Router.ok();
		});

		// Like {mid} -> fvr + 1, once per member
		r.on("/god/fvr/172229", q -> {
			String me = q.oid();
			JsonObject m = s.find("messages", "mid", q.param("mid"));
			if (m == null) m = msg(s, q.param("mid"));
			if (!has(m, "likes", me)) {
				arr(m, "likes").add(me);
				m.addProperty("fvr", num(m, "fvr") + 1);
				m.addProperty("ults", System.currentTimeMillis());
			}
			return Router.ok("fvr", num(m, "fvr"));
		});

		// Featured {gmid, gno, st Y/N}: the owner or an admin marks a message featured or not
		r.on("/god/groupMsg/225887", q -> {
			String me = q.oid();
			JsonObject m = msg(s, q.param("gmid"));
			JsonObject g = s.group(str(m, "gno"));
			if (g == null || !isManager(g, me)) return Router.fail("Not allowed");
			m.addProperty("isSelected", "N".equals(q.param("st")) ? "N" : "Y");
			return Router.ok();
		});

		// The featured messages of a group {gno} -> GMsgResp
		r.on("/god/groupMsg/best", q -> {
			String me = q.oid();
			JsonObject g = group(s, q, "gno");
			JsonArray msgs = new JsonArray();
			for (JsonElement e : s.list("messages")) {
				JsonObject m = e.getAsJsonObject();
				if (str(m, "gno").equals(str(g, "gno")) && "Y".equals(str(m, "isSelected")) && !"N".equals(str(m, "st")))
					msgs.add(view(s, m, me));
			}
			return Router.ok("msgs", msgs);
		});

		// Leave {gno}: a member leaves (the owner dissolves instead)
		r.on("/god/group/331521", q -> {
			String me = q.oid();
			JsonObject g = group(s, q, "gno");
			if (isOwner(g, me)) return Router.fail("The owner dissolves the group");
			for (String list : new String[]{"members", "favs", "adminIds"}) {
				Iterator<JsonElement> it = arr(g, list).iterator();
				while (it.hasNext()) if (it.next().getAsString().equals(me)) it.remove();
			}
			return Router.ok();
		});

		// Dissolve {gno}: the owner only; the group and its messages are gone
		r.on("/god/group/175288", q -> {
			String me = q.oid();
			JsonObject g = group(s, q, "gno");
			if (!isOwner(g, me)) return Router.fail("Only the owner can dissolve the group");
			s.list("groups").remove(g);
			Iterator<JsonElement> it = s.list("messages").iterator();
			while (it.hasNext()) if (str(it.next().getAsJsonObject(), "gno").equals(str(g, "gno"))) it.remove();
			return Router.ok();
		});

		// Tips of a live room {gno, advert} -> GroupForbidden: speaking mode, my ban level, admins, ads, goods and their push
		r.on("/god/groupLiveRoom/118338", q -> {
			String me = q.oid();
			JsonObject g = group(s, q, "gno");
			JsonObject o = Router.ok();
			boolean banned = has(g, "banUserIds", me);
			if (banned) {
				o.addProperty("error", "-2");
				o.addProperty("banLevel", 1);
			}
			o.addProperty("creatorOnly", str(g, "creatorOnly").isEmpty() ? "A" : str(g, "creatorOnly"));
			o.addProperty("changeSelected", isManager(g, me) ? "Y" : "N");
			o.addProperty("addUserStatus", str(g, "addUserStatus").isEmpty() ? "Y" : str(g, "addUserStatus"));
			o.addProperty("fav", has(g, "favs", me) ? "Y" : "N");
			o.addProperty("isShowRed", "Y");
			o.addProperty("tips", str(g, "tips"));
			o.add("adminIds", arr(g, "adminIds").deepCopy());
			o.add("banUserIds", arr(g, "banUserIds").deepCopy());
			o.add("ads", "N".equals(q.param("advert")) ? new JsonArray() : arr(g, "ads").deepCopy());
			JsonArray prods = new JsonArray();
			for (JsonElement e : s.list("goods"))
				if (str(e.getAsJsonObject(), "gno").equals(str(g, "gno"))) prods.add(e.deepCopy());
			o.add("prods", prods);
			o.addProperty("prodAdSec", 60);
			for (String k : new String[] { "isShowProdAd", "prodAdStartSec", "prodAdSec" })
				if (g.has(k)) o.add(k, g.get(k));
			return o;
		});

		// Speaking mode {gno, st}: A all, Y only the owner and admins (others send danmu), N members
		// isolated. The owner only; every member gets a notice (PushContent content = st).
		r.on("/god/groupLiveRoom/563795", q -> {
			String me = q.oid();
			JsonObject g = group(s, q, "gno");
			if (!isOwner(g, me)) return Router.fail("Only the owner");
			g.addProperty("creatorOnly", q.param("st"));
			notice(s, g, me, q.param("st"), str(g, "gno"), null);
			return Router.ok();
		});

		// Mute a fan {gno, oid}: owner or admin; the fan is banned and gets a notice (content = gno)
		r.on("/god/groupLiveRoom/730253", q -> {
			String me = q.oid();
			JsonObject g = group(s, q, "gno");
			String oid = q.param("oid");
			if (!isManager(g, me) || isManager(g, oid)) return Router.fail("Not allowed");
			if (!has(g, "banUserIds", oid)) arr(g, "banUserIds").add(oid);
			notice(s, g, me, str(g, "gno"), str(g, "gno"), oid);
			return Router.ok();
		});

		// A member's messages public or not {gno, oid, st O/N}
		r.on("/god/group/933255", q -> {
			String me = q.oid();
			JsonObject g = group(s, q, "gno");
			if (!isManager(g, me)) return Router.fail("Not allowed");
			JsonArray open = arr(g, "stOpenIds");
			String oid = q.param("oid");
			if ("N".equals(q.param("st"))) {
				Iterator<JsonElement> it = open.iterator();
				while (it.hasNext()) if (it.next().getAsString().equals(oid)) it.remove();
			} else if (!has(g, "stOpenIds", oid)) open.add(oid);
			return Router.ok();
		});

		// Admins of a group {gno, oids comma-separated}: the owner only -> GpInfo {gno, adminIds}
		r.on("/god/groupLiveRoom/sAdmins", q -> {
			JsonObject g = group(s, q, "gno");
			if (!isOwner(g, q.oid())) return Router.fail("Only the owner");
			JsonArray ids = new JsonArray();
			for (String o : q.param("oids", "").split(",")) if (!o.trim().isEmpty()) ids.add(o.trim());
			g.add("adminIds", ids);
			return Router.ok("gno", str(g, "gno"), "adminIds", ids);
		});

		// The members of a group {gno} -> {mems: [Contact oid, nm, img]}
		r.on("/god/group/mems", q -> {
			q.needUser();
			JsonObject g = group(s, q, "gno");
			JsonArray mems = new JsonArray();
			List<String> oids = new ArrayList<>();
			oids.add(str(g, "oid"));
			for (JsonElement e : arr(g, "members")) if (!oids.contains(e.getAsString())) oids.add(e.getAsString());
			for (String oid : oids) {
				JsonObject u = s.user(oid);
				if (u == null) continue;
				JsonObject c = new JsonObject();
				for (String f : new String[]{"oid", "nm", "img"}) c.addProperty(f, str(u, f));
				mems.add(c);
			}
			return Router.ok("mems", mems);
		});

		// Entry check {gno, locate} -> GroupPayment: ep Y when I need not pay, else ePrice and eTips
		r.on("/god/group/725652", q -> {
			String me = q.oid();
			JsonObject g = group(s, q, "gno");
			JsonObject o = Router.ok("gno", str(g, "gno"), "nm", str(g, "nm"), "bg", str(g, "bg"),
					"pc", arr(g, "members").size(), "readCnt", str(g, "readCnt"),
					"adminIds", arr(g, "adminIds"), "stOpenIds", arr(g, "stOpenIds"),
					"isSetOpen", isOwner(g, me) ? "Y" : "N", "isShare", "N", "selectedOpen", "N");
			if (paid(g, me)) {
				o.addProperty("ep", "Y");
			} else {
				o.addProperty("ep", "N");
				o.addProperty("ePrice", price(g));
				o.addProperty("eTips", str(g, "eTips"));
			}
			return o;
		});

		// The entry fee {gno}: an order (orders: oc, oid, tp "G", target gno, amount) -> Payment {oc, amt}.
		// It stays unpaid: the billing stand-in (/god/order/v2/dpf) answers "not paid".
		r.on("/god/order/v2/pego", q -> {
			String me = q.oid();
			JsonObject g = group(s, q, "gno");
			if (paid(g, me)) return Router.fail("Nothing to pay");
			JsonObject o = new JsonObject();
			o.addProperty("oc", "GP" + s.nextId());
			o.addProperty("oid", me);
			o.addProperty("tp", "G");
			o.addProperty("target", str(g, "gno"));
			o.addProperty("amount", String.valueOf(price(g)));
			o.addProperty("paid", "N");
			s.list("orders").add(o);
			return Router.ok("oc", str(o, "oc"), "amt", str(o, "amount"));
		});

		// The send bar of a goods chat: "0" open
		r.on("/god/group/196615", q -> Router.ok());

		// Follow a live room or not {gno, fav Y/N}
		r.on("/god/groupLiveRoom/521297", q -> {
			String me = q.oid();
			JsonObject g = group(s, q, "gno");
			Iterator<JsonElement> it = arr(g, "favs").iterator();
			while (it.hasNext()) if (it.next().getAsString().equals(me)) it.remove();
			if ("Y".equals(q.param("fav"))) arr(g, "favs").add(me);
			return Router.ok();
		});

		// The owner's place {gno, lng, lat, street, city, prov, state}
		r.on("/god/groupLiveRoom/605262", q -> {
			JsonObject g = group(s, q, "gno");
			if (!isOwner(g, q.oid())) return Router.fail("Only the owner");
			for (String f : new String[]{"lng", "lat", "street", "city", "prov", "state"}) g.addProperty("loc_" + f, q.param(f, ""));
			return Router.ok();
		});

		// One product {prodId, oid} -> SyGoods
		r.on("/god/prodNew/362576", q -> {
			JsonObject p = s.find("goods", "prodId", q.param("prodId"));
			if (p == null) return Router.fail("No such product");
			JsonObject o = p.deepCopy();
			o.addProperty("error", "0");
			return o;
		});

		// Product status {tid} -> PduStatusResult {code 200, status Y}
		r.on("/god/custrip/v2/chkSt", q -> {
			JsonObject p = s.find("pdus", "tid", q.param("tid"));
			return Router.ok("code", p == null ? "404" : "200", "status", p != null && !"N".equals(str(p, "st")) ? "Y" : "N");
		});

		// Pay a goods order again {poid} -> Payment {oc, amt}
		Router.Handler repay = q -> {
			q.needUser();
			JsonObject order = s.find("orders", "oid", q.param("poid"));
			if (order == null) return Router.fail("No such order");
			if ("Y".equals(str(order, "paid"))) {
				JsonObject o = Router.fail("Order closed");
				o.addProperty("error", "-2");
				return o;
			}
			return Router.ok("oc", q.param("poid"), "amt", str(order, "amt"));
		};
		r.on("/god/order/v2/ppdo", repay);
		r.on("/god/order/v2/pspo", repay);

		// Danmu of a live room {gno} -> TanMuResp {tanmus}, newest first
		r.on("/god/tanmu/gl", q -> {
			q.needUser();
			JsonObject g = group(s, q, "gno");
			JsonArray tanmus = new JsonArray();
			JsonArray all = s.list("tanmus");
			for (int i = all.size() - 1; i >= 0 && tanmus.size() < PAGE; i--) {
				JsonObject t = all.get(i).getAsJsonObject();
				if (str(t, "gno").equals(str(g, "gno"))) tanmus.add(t);
			}
			return Router.ok("tanmus", tanmus);
		});

		// Send a danmu {gno, con} -> TanMuResp with it
		r.on("/god/tanmu/snd", q -> {
			JsonObject me = q.needUser();
			JsonObject g = group(s, q, "gno");
			if (q.param("con", "").trim().isEmpty()) return Router.fail("Empty danmu");
			JsonObject t = new JsonObject();
			t.addProperty("msgId", s.nextId());
			t.addProperty("gno", str(g, "gno"));
			t.addProperty("oid", str(me, "oid"));
			t.addProperty("nm", str(me, "nm"));
			t.addProperty("img", str(me, "img"));
			t.addProperty("con", q.param("con"));
			t.addProperty("lts", System.currentTimeMillis());
			s.list("tanmus").add(t);
			JsonArray one = new JsonArray();
			one.add(t);
			return Router.ok("tanmus", one);
		});

		// Logs: an action on a message {mid, tp}, a user action {act, gno, gmid, sta, lng, lat}, an ad click {adId, gno}
		for (String path : new String[]{"/god/log/share", "/god/log/act", "/god/groupLiveRoom/861935"}) {
			r.on(path, q -> {
				JsonObject log = new JsonObject();
				log.addProperty("path", q.path);
				log.addProperty("oid", q.user() == null ? "" : str(q.user(), "oid"));
				for (String f : new String[]{"mid", "tp", "act", "gno", "gmid", "sta", "lng", "lat", "adId"})
					if (q.param(f) != null) log.addProperty(f, q.param(f));
				s.list("logs").add(log);
				return Router.ok();
			});
		}
	}
}
