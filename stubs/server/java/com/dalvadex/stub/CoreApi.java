// Stand-in for the app's backend: sign-in, guest token, STS and the endpoints BaseAct/BaseFragmentAct call.
package com.dalvadex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import static com.dalvadex.stub.Store.str;

public class CoreApi implements Router.Api {

	/** The user as others see it (no password, no token). */
	public static JsonObject publicUser(JsonObject u) {
		JsonObject o = u.deepCopy();
		o.remove("pwd");
		o.remove("token");
		return o;
	}

	/** The friendship row of oid towards foid, or null. */
	public static JsonObject friendship(Store s, String oid, String foid) {
		for (JsonElement e : s.list("friendships")) {
			JsonObject f = e.getAsJsonObject();
			if (str(f, "oid").equals(oid) && str(f, "foid").equals(foid)) return f;
		}
		return null;
	}

	/** A live room (group of tp 25) in the LRoom shape: gno, oid, nm, usrNm, area, igs. */
	public static JsonObject lroom(Store s, JsonObject g) {
		JsonObject r = g.deepCopy();
		r.remove("members");
		r.addProperty("usrNm", str(s.user(str(g, "oid")), "nm"));
		return r;
	}

	@Override
	public void register(Router r) {
		Store s = r.store;

		// Sign-in: {no, pwd} -> LoginResponse (access_token, token_type, openId) + LoginUser (uoid, nm, img...)
		r.on("/base/login", q -> {
			JsonObject u = s.find("users", "no", q.param("no"));
			if (u == null || !str(u, "pwd").equals(q.param("pwd"))) return Router.fail("Wrong account number or password");
			JsonObject o = publicUser(u);
			o.addProperty("error", "0");
			o.addProperty("access_token", str(u, "token").isEmpty() ? s.newToken(str(u, "oid")) : str(u, "token"));
			o.addProperty("token_type", "bearer");
			o.addProperty("openId", str(u, "oid"));
			o.addProperty("uoid", str(u, "oid"));
			o.addProperty("expires_in", "2592000");
			return o;
		});

		// Guest token (FollowFmt.SY_TOKEN_API): token_type "anony", no user behind it.
		r.on("/passport/anony/token", q -> Router.ok("access_token", s.newToken(null), "token_type", "anony",
				"openId", "", "expires_in", "2592000"));

		// A user by oid, else tel, else account number -> MyFriend (isf Y/N, note = my remark on them; FriendApi.profile).
		r.on("/god/friend/806971", q -> {
			JsonObject me = q.needUser();
			JsonObject u = q.param("oid") != null ? s.user(q.param("oid"))
					: q.param("tel") != null ? s.find("users", "tel", q.param("tel")) : s.find("users", "no", q.param("no"));
			if (u == null) return Router.fail("No such user");
			return FriendApi.profile(s, me, u);
		});

		// Live rooms (/god/groupLiveRoom/256733, also by gnos): LiveApi

		// Joins the users of oids (default: me) to the group; fav "Y" also follows it -> SyLR
		r.on("/god/group/973538", q -> {
			JsonObject me = q.needUser();
			JsonObject g = s.group(q.param("gno"));
			if (g == null) return Router.fail("No such group");
			List<String> oids = new ArrayList<>();
			for (String v : q.params("oids")) for (String o : v.split(",")) if (!o.trim().isEmpty()) oids.add(o.trim());
			if (oids.isEmpty()) oids.add(str(me, "oid"));
			for (String oid : oids) {
				if (s.user(oid) == null) return Router.fail("No such user");
				if (!Store.has(g, "members", oid)) Store.arr(g, "members").add(oid);
				if ("Y".equals(q.param("fav")) && !Store.has(g, "favs", oid)) Store.arr(g, "favs").add(oid);
			}
			JsonObject o = g.deepCopy();
			o.remove("members");
			o.remove("favs");
			return o;
		});

		// The goods a group sells -> {prods:[SyGoods], prodCata:[catalogue names in order]}
		r.on("/god/prodNew/599813", q -> {
			String gno = q.param("gno");
			JsonArray prods = new JsonArray();
			Set<String> cata = new LinkedHashSet<>();
			cata.add("All"); // the first tab is the unfiltered one
			for (JsonElement e : s.list("goods")) {
				JsonObject p = e.getAsJsonObject();
				if (str(p, "gno").equals(gno) && !"N".equals(str(p, "st"))) {
					prods.add(p.deepCopy());
					if (!str(p, "cata").isEmpty()) cata.add(str(p, "cata"));
				}
			}
			return Router.ok("prods", prods, "prodCata", cata);
		});

		// STS for the OSS client (any known token, guests too); the OSS stand-in ignores signatures.
		r.on("/base/aliy/oss/gStsTk", q -> {
			if (s.oidOf(q.token()) == null) throw new Router.Status(401, "token not known");
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			return Router.ok("accessKeyId", "STS.stub", "accessKeySecret", "stub-secret",
					"securityToken", "stub-" + s.nextId(), "expiration", f.format(new Date(System.currentTimeMillis() + 3600_000L)));
		});
	}
}
