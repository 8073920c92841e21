// Stand-in for the app's backend: the live-room square (rooms are groups of tp 25, paged, with their
// tags, hosts and the ad messages of group S1000010), room categories, the host check, goods by place,
// and the seckill lists: buy requests (seed list "seckillReqs": sellers answer one and get a chat with
// the buyer, the buyer deletes it) and the high-quality list (seed list "buyGos").
package com.dalvadex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.dalvadex.stub.Store.str;

public class LiveApi implements Router.Api {
	/** Rows per page of the room lists and the request list. */
	static final int PAGE = 5;

	/** A room with its host name and fans count (its followers). */
	static JsonObject room(Store s, JsonObject g) {
		JsonObject r = CoreApi.lroom(s, g);
		r.addProperty("fansCnt", Store.arr(g, "favs").size());
		r.remove("favs");
		return r;
	}

	static List<JsonObject> liveRooms(Store s) {
		List<JsonObject> rooms = new ArrayList<>();
		for (JsonElement e : s.list("groups")) {
			JsonObject g = e.getAsJsonObject();
			if ("25".equals(str(g, "tp")) && !"N".equals(str(g, "live"))) rooms.add(g);
		}
		return rooms;
	}

	/** Page pn (from 1) of the list: {datas, pn, pt}. */
	static JsonObject page(Store s, List<JsonObject> rooms, String pn) {
		int p = Math.max(1, Integer.parseInt(pn == null || pn.isEmpty() ? "1" : pn));
		int pt = Math.max(1, (rooms.size() + PAGE - 1) / PAGE);
		JsonArray datas = new JsonArray();
		for (int i = (p - 1) * PAGE; i < Math.min(rooms.size(), p * PAGE); i++) datas.add(room(s, rooms.get(i)));
		return Router.ok("datas", datas, "pn", p, "pt", pt);
	}

	/** A seckill request as a GMsg: its text and pictures go in msg as a trip share. */
	static JsonObject reqMsg(Store s, JsonObject q) {
		JsonObject m = new JsonObject();
		JsonObject u = s.user(str(q, "oid"));
		JsonObject ts = new JsonObject();
		ts.addProperty("con", str(q, "con"));
		ts.add("imgs", Store.arr(q, "imgs"));
		for (String f : new String[]{"gmid", "oid", "lid"}) m.addProperty(f, str(q, f));
		m.addProperty("nm", str(u, "nm"));
		m.addProperty("img", str(u, "img"));
		m.addProperty("tp", "300");
		m.addProperty("msg", Router.GSON.toJson(ts));
		m.add("lts", q.get("lts"));
		m.add("ults", q.get("lts"));
		return m;
	}

	/** The two-person chat of a seller with the buyer of a request, made on first contact. */
	static JsonObject chat(Store s, JsonObject req, JsonObject seller) {
		JsonObject answers = req.has("answers") ? req.getAsJsonObject("answers") : new JsonObject();
		req.add("answers", answers);
		JsonObject g = s.group(str(answers, str(seller, "oid")));
		if (g == null) {
			JsonObject buyer = s.user(str(req, "oid"));
			g = new JsonObject();
			g.addProperty("gno", "K" + s.nextId());
			g.addProperty("nm", str(buyer, "nm"));
			g.addProperty("tp", "10");
			g.addProperty("oid", str(buyer, "oid"));
			g.addProperty("targetOid", str(buyer, "oid"));
			JsonArray members = new JsonArray();
			members.add(str(buyer, "oid"));
			members.add(str(seller, "oid"));
			g.add("members", members);
			s.list("groups").add(g);
			answers.addProperty(str(seller, "oid"), str(g, "gno"));
		}
		JsonObject o = g.deepCopy();
		o.remove("members");
		return o;
	}

	@Override
	public void register(Router r) {
		Store s = r.store;

		// Live rooms -> {datas:[LRoom], pn, pt}. With gnos (repeated or comma-separated): just those rooms.
		// Otherwise every live room whose area or name holds areaName, those in the located city
		// (fAreaName) first, one page (pn) at a time.
		r.on("/god/groupLiveRoom/256733", q -> {
			Set<String> gnos = new LinkedHashSet<>();
			for (String v : q.params("gnos")) for (String g : v.split(",")) if (!g.trim().isEmpty()) gnos.add(g.trim());
			if (!gnos.isEmpty()) {
				JsonArray datas = new JsonArray();
				for (String gno : gnos) {
					JsonObject g = s.group(gno);
					if (g != null && "25".equals(str(g, "tp"))) datas.add(room(s, g));
				}
				return Router.ok("datas", datas, "pn", 1, "pt", 1);
			}
			List<JsonObject> rooms = new ArrayList<>();
			String area = q.param("areaName", ""), city = q.param("fAreaName", "");
			for (JsonObject g : liveRooms(s))
				if (str(g, "area").contains(area) || str(g, "nm").contains(area)) rooms.add(g);
			if (!city.isEmpty()) rooms.sort(Comparator.comparing(g -> str(g, "area").contains(city) ? 0 : 1));
			return page(s, rooms, q.param("pn"));
		});

		// Recommended rooms for the avatar strip: most followed first, paged.
		r.on("/god/groupLiveRoom/958695", q -> {
			List<JsonObject> rooms = liveRooms(s);
			rooms.sort(Comparator.comparing(g -> -Store.arr(g, "favs").size()));
			return page(s, rooms, q.param("pn"));
		});

		// The messages of a group (the ads of the square are those of S1000010) -> GMsgResp
		r.on("/god/groupMsg/275167", q -> {
			JsonArray msgs = new JsonArray();
			for (JsonElement e : s.list("messages")) {
				JsonObject m = e.getAsJsonObject();
				if (str(m, "gno").equals(q.param("gno")) && !"N".equals(str(m, "st"))) msgs.add(m);
			}
			return Router.ok("msgs", msgs);
		});

		// Room categories: each tag of the live rooms with the rooms carrying it -> {tags:[{tag, gnos}]}
		r.on("/god/bigdata/109636", q -> {
			Map<String, List<String>> byTag = new LinkedHashMap<>();
			for (JsonObject g : liveRooms(s))
				for (JsonElement t : Store.arr(g, "tags"))
					byTag.computeIfAbsent(str(t.getAsJsonObject(), "tag"), k -> new ArrayList<>()).add(str(g, "gno"));
			JsonArray tags = new JsonArray();
			for (Map.Entry<String, List<String>> e : byTag.entrySet()) {
				JsonObject t = new JsonObject();
				t.addProperty("tag", e.getKey());
				t.addProperty("gnos", String.join(",", e.getValue()));
				tags.add(t);
			}
			return Router.ok("tags", tags);
		});

		// Whether the user is a host (may create live rooms) -> {zb: Y|N}
		r.on("/base/profile/v2/gAnchor", q -> Router.ok("zb", "Y".equals(str(q.needUser(), "zb")) ? "Y" : "N"));

		// Goods with a place, of the group gno (the product prodId first) -> {prods, prodCata, prodMapCata}
		// (both lists start with "All", the unfiltered tab)
		r.on("/god/prodNew/267573", q -> {
			String gno = q.param("gno", ""), prodId = q.param("prodId", "");
			List<JsonObject> prods = new ArrayList<>();
			Set<String> cata = new LinkedHashSet<>(), mapCata = new LinkedHashSet<>();
			cata.add("All");
			mapCata.add("All");
			for (JsonElement e : s.list("goods")) {
				JsonObject p = e.getAsJsonObject();
				if ("N".equals(str(p, "st")) || Store.arr(p, "maps").size() == 0 || !gno.isEmpty() && !gno.equals(str(p, "gno"))) continue;
				prods.add(str(p, "prodId").equals(prodId) ? 0 : prods.size(), p.deepCopy());
				if (!str(p, "cata").isEmpty()) cata.add(str(p, "cata"));
				for (JsonElement m : Store.arr(p, "maps")) mapCata.add(str(m.getAsJsonObject(), "nm"));
			}
			return Router.ok("prods", prods, "prodCata", cata, "prodMapCata", mapCata);
		});

		// Seckill requests, newest first, PAGE at a time: f=N the newest, f=O those older than ults;
		// lid limits them to one area -> GMsgResp
		r.on("/god/sell/v2/greqs", q -> {
			q.needUser();
			String lid = q.param("lid", "");
			long before = "O".equals(q.param("f")) && q.param("ults") != null ? Long.parseLong(q.param("ults")) : Long.MAX_VALUE;
			List<JsonObject> reqs = new ArrayList<>();
			for (JsonElement e : s.list("seckillReqs")) {
				JsonObject m = e.getAsJsonObject();
				if (!"N".equals(str(m, "st")) && (lid.isEmpty() || lid.equals(str(m, "lid"))) && m.get("lts").getAsLong() < before) reqs.add(m);
			}
			reqs.sort(Comparator.comparing(m -> -m.get("lts").getAsLong()));
			JsonArray msgs = new JsonArray();
			for (JsonObject m : reqs.subList(0, Math.min(PAGE, reqs.size()))) msgs.add(reqMsg(s, m));
			return Router.ok("msgs", msgs);
		});

		// A seller answers a request -> SyLR of the chat with the buyer: "0" first answer, "-5" someone
		// answered first (the chat is still offered), "-2" the request is gone.
		r.on("/god/sell/v2/sresp", q -> {
			JsonObject me = q.needUser();
			JsonObject req = s.find("seckillReqs", "gmid", q.param("reqid"));
			if (req == null || "N".equals(str(req, "st"))) {
				JsonObject o = new JsonObject();
				o.addProperty("error", "-2");
				return o;
			}
			if (str(req, "oid").equals(str(me, "oid"))) return Router.fail("Own request");
			boolean first = str(req, "seller").isEmpty() || str(req, "seller").equals(str(me, "oid"));
			if (first) req.addProperty("seller", str(me, "oid"));
			JsonObject g = chat(s, req, me);
			g.addProperty("error", first ? "0" : "-5");
			return g;
		});

		// The buyer deletes a request -> EntityData
		r.on("/god/sell/v2/dmr", q -> {
			JsonObject me = q.needUser();
			JsonObject req = s.find("seckillReqs", "gmid", q.param("reqid"));
			if (req == null || !str(req, "oid").equals(str(me, "oid"))) return Router.fail("No such request of yours");
			req.addProperty("st", "N");
			return Router.ok();
		});

		// The high-quality list, newest first (only those newer than lts when given) -> {msgs:[SGoMsg]}
		r.on("/god/buyGo/v2/gmreqs", q -> {
			long after = q.param("lts") != null ? Long.parseLong(q.param("lts")) : Long.MIN_VALUE;
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement e : s.list("buyGos")) {
				JsonObject m = e.getAsJsonObject();
				if (m.get("lts").getAsLong() > after) {
					JsonObject o = m.deepCopy();
					o.addProperty("nm", str(s.user(str(m, "oid")), "nm"));
					list.add(o);
				}
			}
			list.sort(Comparator.comparing(m -> -m.get("lts").getAsLong()));
			return Router.ok("msgs", list);
		});
	}
}
