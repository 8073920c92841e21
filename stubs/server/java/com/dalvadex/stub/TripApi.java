// Stand-in for the app's backend: trip shares. A trip share is a message of its group (tp "10", or "30" for
// a place; msg = TripShare JSON, see ChatApi), so the group pull (/god/groupMsg/263213) serves the peer feed
// (group S1000009). "tripShares" keeps one record per commented or published share: {mid, sid, coms: [TsRp
// {cid, mid, oid, mn, oidRel, mnRel, txt, lts}]}. Messages marked rcmt "Y" are the recommended ones; rank 1
// marks the peer feed's share on top (paid with an order of tp "TOP").
package com.dalvadex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.dalvadex.stub.ChatApi.num;
import static com.dalvadex.stub.Store.arr;
import static com.dalvadex.stub.Store.str;

public class TripApi implements Router.Api {
	/** My trip shares per page. */
	static final int PAGE = 10;
	/** Price of putting a share on top of the peer feed. */
	static final String TOP_PRICE = "5";

	/** The record of a share (mid), created when missing. */
	static JsonObject share(Store s, String mid) {
		JsonObject t = s.find("tripShares", "mid", mid);
		if (t == null) {
			t = new JsonObject();
			t.addProperty("mid", mid);
			t.addProperty("sid", "TS" + s.nextId());
			s.list("tripShares").add(t);
		}
		return t;
	}

	/** q = "mid,rlts##mid,rlts": the comments of each share newer than its rlts -> TsRpResp {coms} */
	static JsonObject comments(Store s, Req q) {
		JsonArray coms = new JsonArray();
		for (String pair : q.param("q", "").split("##")) {
			String[] p = pair.split(",");
			if (p[0].isEmpty()) continue;
			long rlts = p.length > 1 && !"null".equals(p[1]) ? Long.parseLong(p[1]) : 0;
			for (JsonElement c : arr(share(s, p[0]), "coms"))
				if (num(c.getAsJsonObject(), "lts") > rlts) coms.add(c);
		}
		return Router.ok("coms", coms);
	}

	/** A posted share: TripShare from the form (igs = uploaded image names, OSS urls) in its group. */
	static JsonObject publish(Store s, Req q) {
		JsonObject me = q.needUser();
		JsonObject g = ChatApi.group(s, q, "gno");
		JsonObject ts = new JsonObject();
		ts.addProperty("oid", str(me, "oid"));
		for (String f : new String[]{"con", "str", "des", "dist", "ct", "sta", "tgs", "video", "vc", "isHl"})
			if (q.param(f) != null) ts.addProperty(f, q.param(f));
		ts.addProperty("lng", Double.parseDouble(q.param("lng", "0")));
		ts.addProperty("lat", Double.parseDouble(q.param("lat", "0")));
		ts.addProperty("sec", Integer.parseInt(q.param("sec", "0")));
		JsonArray imgs = new JsonArray();
		for (String n : q.param("igs", "").split("##")) if (!n.isEmpty()) imgs.add("http://" + OssApi.HOST + "/" + n);
		ts.add("imgs", imgs);
		JsonObject m = ChatApi.add(s, g, str(me, "oid"), "10", ts, null);
		share(s, str(m, "gmid"));
		return m;
	}

	@Override
	public void register(Router r) {
		Store s = r.store;

		r.on("/god/groupMsg/323923", q -> comments(s, q));
		r.on("/god/groupMsg/285922", q -> comments(s, q));

		// Comment {mid, txt} or reply to a comment {mid, txt, cid} -> TsRp
		r.on("/god/groupMsg/516570", q -> {
			JsonObject me = q.needUser();
			ChatApi.msg(s, q.param("mid"));
			if (q.param("txt", "").trim().isEmpty()) return Router.fail("Empty comment");
			JsonArray coms = arr(share(s, q.param("mid")), "coms");
			JsonObject c = new JsonObject();
			c.addProperty("cid", "C" + s.nextId());
			c.addProperty("mid", q.param("mid"));
			c.addProperty("oid", str(me, "oid"));
			c.addProperty("mn", str(me, "nm"));
			for (JsonElement e : coms)
				if (str(e.getAsJsonObject(), "cid").equals(q.param("cid"))) {
					c.addProperty("oidRel", str(e.getAsJsonObject(), "oid"));
					c.addProperty("mnRel", str(e.getAsJsonObject(), "mn"));
				}
			c.addProperty("txt", q.param("txt"));
			c.addProperty("lts", System.currentTimeMillis());
			coms.add(c);
			JsonObject o = c.deepCopy();
			o.addProperty("error", "0");
			return o;
		});

		// Delete a comment {cid}: its writer or the share's owner
		r.on("/god/groupMsg/500113", q -> {
			String me = q.oid();
			for (JsonElement t : s.list("tripShares")) {
				Iterator<JsonElement> it = arr(t.getAsJsonObject(), "coms").iterator();
				while (it.hasNext()) {
					JsonObject c = it.next().getAsJsonObject();
					if (!str(c, "cid").equals(q.param("cid"))) continue;
					if (!str(c, "oid").equals(me) && !str(ChatApi.msg(s, str(c, "mid")), "oid").equals(me)) return Router.fail("Not allowed");
					it.remove();
					return Router.ok();
				}
			}
			return Router.fail("No such comment");
		});

		// Put a share on top of its feed {gmid} -> Payment: "0" + unpaid order {oc, amt}, "1" on top (order
		// paid), "-2" already on top
		r.on("/god/order/v2/pseor", q -> {
			String me = q.oid();
			JsonObject m = ChatApi.msg(s, q.param("gmid"));
			JsonObject o = Router.ok();
			if (num(m, "rank") == 1) {
				o.addProperty("error", "-2");
				return o;
			}
			JsonObject order = null;
			for (JsonElement e : s.list("orders")) {
				JsonObject x = e.getAsJsonObject();
				if ("TOP".equals(str(x, "tp")) && str(x, "oid").equals(me) && str(x, "target").equals(str(m, "gmid"))) order = x;
			}
			if (order != null && "Y".equals(str(order, "paid"))) {
				long now = System.currentTimeMillis();
				for (JsonElement e : s.list("messages")) {
					JsonObject x = e.getAsJsonObject();
					if (str(x, "gno").equals(str(m, "gno")) && num(x, "rank") == 1) {
						x.addProperty("rank", 0);
						x.addProperty("ults", now);
					}
				}
				m.addProperty("rank", 1);
				m.addProperty("ults", now);
				order.addProperty("st", "F");
				o.addProperty("error", "1");
				return o;
			}
			if (order == null) {
				order = new JsonObject();
				order.addProperty("oc", "OC" + s.nextId());
				order.addProperty("oid", me);
				order.addProperty("tp", "TOP");
				order.addProperty("target", str(m, "gmid"));
				order.addProperty("amount", TOP_PRICE);
				order.addProperty("paid", "N");
				s.list("orders").add(order);
			}
			o.addProperty("oc", str(order, "oc"));
			o.addProperty("amt", str(order, "amount"));
			return o;
		});

		// My trip shares {ults?, f=N|O}: N (or none) those changed after ults (the newest PAGE without ults),
		// O the PAGE before ults -> TripShareResp {datas: [{sid, mid, gno, oid, nm, img, lts, ults, fvr, ts}]}, newest first
		r.on("/god/groupMsg/060659", q -> {
			JsonObject me = q.needUser();
			long ults = Long.parseLong(q.param("ults", "0"));
			boolean older = "O".equals(q.param("f"));
			List<JsonObject> found = new ArrayList<>();
			for (JsonElement e : s.list("messages")) {
				JsonObject m = e.getAsJsonObject();
				if (!"10".equals(str(m, "tp")) || !str(m, "oid").equals(str(me, "oid")) || "N".equals(str(m, "st"))) continue;
				long u = num(m, "ults");
				if (older ? u < ults : u > ults) found.add(m);
			}
			found.sort((a, b) -> Long.compare(num(b, "ults"), num(a, "ults")));
			if (older || ults == 0) found = found.subList(0, Math.min(PAGE, found.size()));
			JsonArray datas = new JsonArray();
			for (JsonObject m : found) {
				JsonObject d = new JsonObject();
				d.addProperty("sid", str(share(s, str(m, "gmid")), "sid"));
				d.addProperty("mid", str(m, "gmid"));
				for (String f : new String[]{"gno", "oid", "lts", "ults", "fvr"}) if (m.has(f)) d.add(f, m.get(f));
				d.addProperty("nm", str(me, "nm"));
				d.addProperty("img", str(me, "img"));
				d.add("ts", JsonParser.parseString(str(m, "msg")));
				datas.add(d);
			}
			return Router.ok("datas", datas);
		});

		// Delete my trip share {sid}: its message is deleted (st N, pulled as a deletion)
		r.on("/god/groupMsg/751161", q -> {
			String me = q.oid();
			JsonObject t = s.find("tripShares", "sid", q.param("sid"));
			JsonObject m = t == null ? null : ChatApi.msg(s, str(t, "mid"));
			if (m == null || !str(m, "oid").equals(me)) return Router.fail("No such share");
			m.addProperty("st", "N");
			m.addProperty("ults", System.currentTimeMillis());
			return Router.ok();
		});

		// Publish (ShareCommitService): the peer feed (506369) or another group (756656) -> GMsg
		r.on("/god/groupMsg/506369", q -> publish(s, q));
		r.on("/god/groupMsg/756656", q -> publish(s, q));

		// The recommended shares (no token) -> TripShareAndTipsResp {msgs}, newest first
		r.on("/god/groupMsg/367995", q -> {
			List<JsonObject> found = new ArrayList<>();
			for (JsonElement e : s.list("messages")) {
				JsonObject m = e.getAsJsonObject();
				if ("Y".equals(str(m, "rcmt")) && !"N".equals(str(m, "st"))) found.add(m);
			}
			found.sort((a, b) -> Long.compare(num(b, "lts"), num(a, "lts")));
			JsonArray msgs = new JsonArray();
			for (JsonObject m : found) msgs.add(ChatApi.view(s, m, ""));
			return Router.ok("msgs", msgs);
		});
	}
}
