// Stand-in for the app's backend: the home tabs. The groups a user follows (member of, or fav of a
// live room) with their last message and unread count (messages of others after the user's read
// mark, kept per group in "reads"), the guest's list, the trip-share group, the friend list, the
// signed-in user's profile and the send-panel button states (seed lists "msgBtns", "btnPanels",
// "homeConfig").
package com.dalvadex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static com.dalvadex.stub.Store.str;

public class HomeApi implements Router.Api {

	/** The group as the SyLR me sees in the follow list (me may be null for a guest). */
	static JsonObject syLR(Store s, JsonObject g, String me) {
		JsonObject o = g.deepCopy();
		o.remove("members");
		o.remove("favs");
		o.remove("reads");
		if ("10".equals(str(g, "tp")) && me != null) {
			for (JsonElement m : Store.arr(g, "members")) {
				JsonObject other = s.user(m.getAsString());
				if (other != null && !m.getAsString().equals(me)) {
					o.addProperty("nm", str(other, "nm"));
					o.addProperty("ico", str(other, "img"));
				}
			}
		}
		o.addProperty("beMineLive", "25".equals(str(g, "tp")) && str(g, "oid").equals(me) ? 1 : 0);
		long read = me == null || !g.has("reads") ? 0 : g.getAsJsonObject("reads").has(me) ? g.getAsJsonObject("reads").get(me).getAsLong() : 0;
		JsonObject last = null;
		int unRead = 0;
		for (JsonElement e : s.list("messages")) {
			JsonObject m = e.getAsJsonObject();
			if (!str(m, "gno").equals(str(g, "gno")) || "N".equals(str(m, "st"))) continue;
			long lts = m.get("lts").getAsLong();
			if (last == null || lts >= last.get("lts").getAsLong()) last = m;
			if (me != null && lts > read && !str(m, "oid").equals(me)) unRead++;
		}
		if (last != null) {
			o.addProperty("lt", last.get("lts").getAsLong());
			o.addProperty("ltMsg", text(last));
			o.addProperty("msgOpenId", str(last, "oid"));
		}
		o.addProperty("unRead", unRead);
		o.addProperty("st", "Y");
		return o;
	}

	/** The line the list shows for a message: the text, a JSON message's title, or its kind. */
	static String text(JsonObject m) {
		String tp = str(m, "tp"), msg = str(m, "msg");
		if ("190".equals(tp)) return "[♪♪]";
		if ("110".equals(tp)) return "[Picture]";
		if ("230".equals(tp)) return "[Video]";
		if (msg.startsWith("{")) {
			try {
				JsonObject j = JsonParser.parseString(msg).getAsJsonObject();
				for (String f : new String[]{"text", "title", "txt", "con", "nm"}) if (!str(j, f).isEmpty()) return str(j, f);
			} catch (Exception ignored) {
			}
			return "[Message]";
		}
		return msg;
	}

	/** Groups me belongs to or follows. */
	static boolean follows(JsonObject g, String me) {
		return Store.has(g, "members", me) || Store.has(g, "favs", me);
	}

	/** The first object of a seed list whose "panel" is the given one, or an empty object. */
	static JsonObject panel(Store s, String panel) {
		JsonObject p = s.find("btnPanels", "panel", panel);
		return p == null ? new JsonObject() : p.deepCopy();
	}

	static JsonArray btns(Store s, String panel) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.list("msgBtns")) if (str(e.getAsJsonObject(), "panel").equals(panel)) out.add(e.deepCopy());
		return out;
	}

	@Override
	public void register(Router r) {
		Store s = r.store;

		// My groups (GroupReceiveService): all, or one gno; read=Y first moves my read mark to its last message
		r.on("/god/group/v2/gmg", q -> {
			String me = q.oid(), gno = q.param("gno");
			JsonArray groups = new JsonArray();
			for (JsonElement e : s.list("groups")) {
				JsonObject g = e.getAsJsonObject();
				if (gno != null ? !str(g, "gno").equals(gno) : !follows(g, me)) continue;
				if ("Y".equals(q.param("read"))) {
					long max = 0;
					for (JsonElement m : s.list("messages"))
						if (str(m.getAsJsonObject(), "gno").equals(gno)) max = Math.max(max, m.getAsJsonObject().get("lts").getAsLong());
					if (!g.has("reads")) g.add("reads", new JsonObject());
					g.getAsJsonObject("reads").addProperty(me, max);
				}
				groups.add(syLR(s, g, me));
			}
			return Router.ok("groups", groups);
		});

		// Groups with messages I have not read (FollowFmt) -> NewMsgResp {gnos}
		r.on("/god/groupMsg/915737", q -> {
			String me = q.oid();
			JsonArray gnos = new JsonArray();
			for (JsonElement e : s.list("groups")) {
				JsonObject g = e.getAsJsonObject();
				if (follows(g, me) && syLR(s, g, me).get("unRead").getAsInt() > 0) gnos.add(str(g, "gno"));
			}
			return Router.ok("gnos", gnos);
		});

		// The guest's list (any known token): the rooms live now and the system groups (tp 99, which the app
		// drops from it), and the live-room settings -> SyLrResp
		r.on("/god/friend/769175", q -> {
			if (s.oidOf(q.token()) == null) throw new Router.Status(401, "token not known");
			JsonArray groups = new JsonArray();
			for (JsonElement e : s.list("groups")) {
				JsonObject g = e.getAsJsonObject();
				if ("25".equals(str(g, "tp")) && "Y".equals(str(g, "live")) || "99".equals(str(g, "tp"))) groups.add(syLR(s, g, null));
			}
			JsonObject conf = s.list("homeConfig").size() > 0 ? s.list("homeConfig").get(0).getAsJsonObject() : new JsonObject();
			JsonObject o = Router.ok("groups", groups);
			o.addProperty("liveBanTime", str(conf, "liveBanTime"));
			o.add("msgsToDelete", conf.has("msgsToDelete") ? conf.get("msgsToDelete") : new JsonArray());
			o.add("liveRmTips", conf.has("liveRmTips") ? conf.get("liveRmTips") : new JsonArray());
			return o;
		});

		// The trip-share group for where the user is (ct), else the one for everywhere -> SyLR
		r.on("/god/groupLiveRoom/768635", q -> {
			if (s.oidOf(q.token()) == null) throw new Router.Status(401, "token not known");
			JsonObject best = null;
			for (JsonElement e : s.list("groups")) {
				JsonObject g = e.getAsJsonObject();
				if (!"Y".equals(str(g, "tripShare"))) continue;
				if (!str(g, "ct").isEmpty() && str(g, "ct").equals(q.param("ct"))) {
					best = g;
					break;
				}
				if (best == null && str(g, "ct").isEmpty()) best = g;
			}
			if (best == null) return Router.fail("No trip-share group");
			return syLR(s, best, s.oidOf(q.token()).isEmpty() ? null : s.oidOf(q.token()));
		});

		// My friends and followed public accounts (FriendsReceiveService) -> {friends:[Contact]}
		r.on("/god/friend/v2/gfs", q -> {
			String me = q.oid();
			JsonArray friends = new JsonArray();
			for (JsonElement e : s.list("friendships")) {
				JsonObject f = e.getAsJsonObject();
				JsonObject u = s.user(str(f, "foid"));
				if (!str(f, "oid").equals(me) || u == null) continue;
				JsonObject c = new JsonObject();
				for (String k : new String[]{"oid", "nm", "img", "tel", "no", "bv", "isPublic"}) c.addProperty(k, str(u, k));
				c.addProperty("note", str(f, "note"));
				JsonObject chat = FriendApi.singleChat(s, me, str(u, "oid"));
				c.addProperty("gno", str(chat, "gno"));
				friends.add(c);
			}
			return Router.ok("friends", friends);
		});

		// The signed-in user's profile (UpdateUserProfileService) -> LoginUser
		r.on("/base/profile/v2/gUp", q -> {
			JsonObject o = CoreApi.publicUser(q.needUser());
			o.addProperty("uoid", str(o, "oid"));
			return o;
		});

		// Send-panel buttons: common (gbs), business (gbbs) and a public account's (gpbs, oid) -> MsgBtnStateResp
		r.on("/god/groupMsg/v2/gbs", q -> {
			q.needUser();
			return Router.ok("gmts", btns(s, "common"));
		});
		r.on("/god/groupMsg/v2/gbbs", q -> {
			q.needUser();
			JsonObject o = panel(s, "biz");
			o.add("gmts", btns(s, "biz"));
			return o;
		});
		r.on("/god/groupMsg/v2/gpbs", q -> {
			q.needUser();
			String oid = q.param("oid");
			if (s.user(oid) == null || !"Y".equals(str(s.user(oid), "isPublic"))) return Router.fail("No such public account");
			JsonObject o = panel(s, oid);
			o.add("gmts", btns(s, oid));
			return o;
		});
	}
}
