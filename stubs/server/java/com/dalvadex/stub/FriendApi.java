// Stand-in for the app's backend: friend profiles, friend invites and friendships, public accounts,
// a user's live room summary and goods, and the fee orders of the friend screens. Orders are never
// paid here: the billing stand-in (/god/order/v2/dpf) answers "not paid" until something outside
// the app (a test) sets the order's "paid" to "Y".
package com.dalvadex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import static com.dalvadex.stub.Store.str;

public class FriendApi implements Router.Api {

	/** The profile of u as me sees it (MyFriend): isf, note, admin-only phone and fee tips. */
	public static JsonObject profile(Store s, JsonObject me, JsonObject u) {
		String myOid = str(me, "oid"), oid = str(u, "oid");
		JsonObject f = CoreApi.friendship(s, myOid, oid);
		JsonObject o = CoreApi.publicUser(u);
		o.addProperty("isf", f != null ? "Y" : "N");
		o.addProperty("note", str(f, "note"));
		boolean admin = "Y".equals(str(me, "isAdmin"));
		o.addProperty("isAdmin", admin ? "Y" : "N");
		if (!admin) o.remove("tel");
		boolean viewAll = myOid.equals(oid) || paidOrder(s, myOid, "T", oid) != null;
		o.addProperty("isViewAll", viewAll ? "Y" : "N");
		if (!str(u, "telFee").isEmpty()) o.addProperty("viewAllTips", "Showing the phone number of " + str(u, "nm") + " costs ¥" + str(u, "telFee"));
		if (!str(u, "addFee").isEmpty()) o.addProperty("tips", "Adding " + str(u, "nm") + " directly costs ¥" + str(u, "addFee") + "; or send a free request");
		JsonObject chat = singleChat(s, myOid, oid);
		if (chat != null) o.addProperty("gno", str(chat, "gno"));
		return o;
	}

	/** The one-to-one chat (group tp 10) of a and b, or null. */
	static JsonObject singleChat(Store s, String a, String b) {
		for (JsonElement e : s.list("groups")) {
			JsonObject c = e.getAsJsonObject();
			if ("10".equals(str(c, "tp")) && Store.has(c, "members", a) && Store.has(c, "members", b)) return c;
		}
		return null;
	}

	static JsonObject paidOrder(Store s, String oid, String tp, String target) {
		for (JsonElement e : s.list("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (str(o, "oid").equals(oid) && str(o, "tp").equals(tp) && str(o, "target").equals(target) && "Y".equals(str(o, "paid")))
				return o;
		}
		return null;
	}

	/** The invites sent to me (NewInvite: rid, oid, ds, st, and the sender's nm, img, no). */
	static JsonArray invites(Store s, String me) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.list("invites")) {
			JsonObject i = e.getAsJsonObject();
			if (!str(i, "toid").equals(me)) continue;
			JsonObject from = s.user(str(i, "oid"));
			JsonObject n = i.deepCopy();
			n.remove("toid");
			n.addProperty("nm", str(from, "nm"));
			n.addProperty("img", str(from, "img"));
			n.addProperty("no", str(from, "no"));
			out.add(n);
		}
		return out;
	}

	static void befriend(Store s, String a, String b) {
		if (CoreApi.friendship(s, a, b) == null) s.list("friendships").add(friendRow(a, b));
		if (CoreApi.friendship(s, b, a) == null) s.list("friendships").add(friendRow(b, a));
	}

	static JsonObject friendRow(String oid, String foid) {
		JsonObject f = new JsonObject();
		f.addProperty("oid", oid);
		f.addProperty("foid", foid);
		f.addProperty("note", "");
		return f;
	}

	/** A fee order of me for target (tp F: add friend, T: show phone), or a failure when no fee is set. */
	static JsonObject order(Store s, JsonObject me, String tp, String target, String feeField) {
		JsonObject u = s.user(target);
		if (u == null) return Router.fail("No such user");
		if (str(u, feeField).isEmpty()) return Router.fail("No fee is set");
		JsonObject o = new JsonObject();
		o.addProperty("oc", "OC" + s.nextId());
		o.addProperty("oid", str(me, "oid"));
		o.addProperty("tp", tp);
		o.addProperty("target", target);
		o.addProperty("amount", str(u, feeField));
		o.addProperty("paid", "N");
		s.list("orders").add(o);
		return Router.ok("oc", str(o, "oc"), "amount", str(o, "amount"));
	}

	@Override
	public void register(Router r) {
		Store s = r.store;

		// The live room (group tp 25) a user owns -> MyFriendLive; no room answers error "0" without nm.
		r.on("/god/groupLiveRoom/602998", q -> {
			q.needUser();
			String oid = q.param("oid");
			for (JsonElement e : s.list("groups")) {
				JsonObject g = e.getAsJsonObject();
				if (!"25".equals(str(g, "tp")) || !str(g, "oid").equals(oid)) continue;
				int reads = str(g, "readCnt").isEmpty() ? 0 : Integer.parseInt(str(g, "readCnt"));
				return Router.ok("gno", str(g, "gno"), "oid", oid, "nm", str(g, "nm"), "ico", str(g, "ico"),
						"area", str(g, "area"), "igs", Store.arr(g.deepCopy(), "igs"), "tags", Store.arr(g.deepCopy(), "tags"),
						"fansCnt", String.valueOf(Store.arr(g.deepCopy(), "favs").size()),
						"readCnt", String.valueOf(reads), "readCntColor", reads > 0 ? "ff8000" : "a1a1a1",
						"rewardCnt", str(g, "rewardCnt").isEmpty() ? 0 : Integer.parseInt(str(g, "rewardCnt")),
						"red", String.format("%.2f", str(g, "red").isEmpty() ? 0d : Double.parseDouble(str(g, "red"))),
						"isService", str(g, "isService").isEmpty() ? "N" : str(g, "isService"));
			}
			return Router.ok();
		});

		// Goods on sale, filtered by seller (oid), group (tGno) and a keyword in name or text -> SyGoodsPage
		r.on("/god/prodNew/689825", q -> {
			String oid = q.param("oid"), gno = q.param("tGno"), kw = q.param("keyword");
			JsonArray prods = new JsonArray();
			for (JsonElement e : s.list("goods")) {
				JsonObject p = e.getAsJsonObject();
				if ("N".equals(str(p, "st")) || oid != null && !oid.equals(str(p, "oid")) || gno != null && !gno.isEmpty() && !gno.equals(str(p, "gno"))
						|| kw != null && !str(p, "nm").contains(kw) && !str(p, "con").contains(kw)) continue;
				JsonObject c = p.deepCopy();
				JsonObject seller = s.user(str(p, "oid"));
				c.addProperty("img", str(seller, "img"));
				c.addProperty("sellerNm", str(seller, "nm"));
				prods.add(c);
			}
			return Router.ok("prods", prods);
		});

		// The bargain page of a product -> GoodsShare {url, shareTips}
		r.on("/god/prodCut/v2/spc", q -> {
			q.needUser();
			JsonObject p = s.find("goods", "prodId", q.param("prodId"));
			if (p == null) return Router.fail("No such product");
			String url = "http://" + q.host + ":" + q.ex.getLocalAddress().getPort() + "/h5/prodCut?prodId=" + str(p, "prodId");
			return Router.ok("url", url, "shareTips", "Ask friends to help cut the price of " + str(p, "nm"));
		});
		r.on("/h5/prodCut", q -> {
			JsonObject p = s.find("goods", "prodId", q.param("prodId"));
			String html = "<html><body><h3>" + str(p, "nm") + "</h3><p>" + str(p, "con") + "</p></body></html>";
			return new Router.Raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		});

		// A one-to-one chat of the users in oids "a##b" (reused when it exists) -> SyLR
		r.on("/god/group/136329", q -> {
			JsonObject me = q.needUser();
			String[] oids = q.param("oids", "").split("##");
			if (oids.length != 2 || s.user(oids[0]) == null || s.user(oids[1]) == null) return Router.fail("No such user");
			JsonObject other = s.user(oids[0].equals(str(me, "oid")) ? oids[1] : oids[0]);
			JsonObject g = singleChat(s, oids[0], oids[1]);
			if (g == null) {
				g = new JsonObject();
				g.addProperty("gno", "S" + s.nextId());
				g.addProperty("tp", "10");
				g.addProperty("oid", str(me, "oid"));
				g.addProperty("isPublic", str(other, "isPublic").isEmpty() ? "N" : str(other, "isPublic"));
				// a public account's chat names the account (its panel is cached under it)
				if ("Y".equals(str(other, "isPublic"))) g.addProperty("targetOid", str(other, "oid"));
				Store.arr(g, "members").add(oids[0]);
				Store.arr(g, "members").add(oids[1]);
				s.list("groups").add(g);
			}
			JsonObject o = g.deepCopy();
			o.remove("members");
			o.addProperty("nm", str(other, "nm"));
			o.addProperty("ico", str(other, "img"));
			return o;
		});

		// Delete a friend (or unfollow a public account): both sides of the friendship go
		r.on("/god/friend/652266", q -> {
			String me = q.oid(), oid = q.param("oid");
			Iterator<JsonElement> it = s.list("friendships").iterator();
			while (it.hasNext()) {
				JsonObject f = it.next().getAsJsonObject();
				if (str(f, "oid").equals(me) && str(f, "foid").equals(oid) || str(f, "oid").equals(oid) && str(f, "foid").equals(me)) it.remove();
			}
			return Router.ok();
		});

		// Follow a public account: the two become friends at once
		r.on("/god/friend/838825", q -> {
			String me = q.oid();
			JsonObject u = s.user(q.param("oid"));
			if (u == null || !"Y".equals(str(u, "isPublic"))) return Router.fail("No such public account");
			befriend(s, me, str(u, "oid"));
			return Router.ok();
		});

		// A friend request with a note (ds): the other user sees it as an invite (st R)
		r.on("/god/friend/v2/invite", q -> {
			String me = q.oid(), oid = q.param("oid");
			if (s.user(oid) == null || oid.equals(me)) return Router.fail("No such user");
			if (CoreApi.friendship(s, me, oid) != null) return Router.fail("Already friends");
			Iterator<JsonElement> it = s.list("invites").iterator();
			while (it.hasNext()) {
				JsonObject i = it.next().getAsJsonObject();
				if (str(i, "oid").equals(me) && str(i, "toid").equals(oid)) it.remove();
			}
			JsonObject i = new JsonObject();
			i.addProperty("rid", "R" + s.nextId());
			i.addProperty("oid", me);
			i.addProperty("toid", oid);
			i.addProperty("ds", q.param("ds", ""));
			i.addProperty("st", "R");
			s.list("invites").add(i);
			return Router.ok("rid", str(i, "rid"));
		});

		// The invites sent to me -> {invites:[NewInvite]} (FriendsReceiveService)
		r.on("/god/friend/v2/invites", q -> Router.ok("invites", invites(s, q.oid())));

		// Accept (967258) makes the two friends; reject (732339) removes the invite
		r.on("/god/friend/967258", q -> {
			String me = q.oid();
			JsonObject i = s.find("invites", "rid", q.param("reqid"));
			if (i == null || !str(i, "toid").equals(me)) return Router.fail("No such request");
			i.addProperty("st", "Y");
			befriend(s, me, str(i, "oid"));
			return Router.ok();
		});
		r.on("/god/friend/732339", q -> {
			String me = q.oid();
			JsonObject i = s.find("invites", "rid", q.param("reqid"));
			if (i == null || !str(i, "toid").equals(me)) return Router.fail("No such request");
			s.list("invites").remove(i);
			return Router.ok();
		});

		// My remark on a friend
		r.on("/god/friend/v2/note", q -> {
			JsonObject f = CoreApi.friendship(s, q.oid(), q.param("oid"));
			if (f == null) return Router.fail("Not a friend");
			f.addProperty("note", q.param("note", ""));
			return Router.ok();
		});

		// Fee orders: add a friend without their approval, show a user's phone number -> PayOrderResp {oc, amount}
		r.on("/god/friend/v2/feeInvite", q -> order(s, q.needUser(), "F", q.param("oid"), "addFee"));
		r.on("/god/friend/v2/telOrder", q -> order(s, q.needUser(), "T", q.param("oid"), "telFee"));

		// Billing stand-in: an order is finished (st F) only once paid, then its effect is applied; else it waits (st W)
		r.on("/god/order/v2/dpf", q -> {
			String me = q.oid();
			JsonObject o = s.find("orders", "oc", q.param("oc"));
			if (o == null || !str(o, "oid").equals(me)) return Router.fail("No such order");
			if (!"Y".equals(str(o, "paid"))) {
				o.addProperty("st", "W");
				JsonObject unpaid = Router.fail("Order not paid");
				unpaid.addProperty("error", "-3");
				return unpaid;
			}
			if ("F".equals(str(o, "tp"))) befriend(s, me, str(o, "target"));
			o.addProperty("st", "F");
			return Router.ok();
		});
	}
}
