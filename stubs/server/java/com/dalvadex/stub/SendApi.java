// Stand-in for the app's backend: what the chat's send panel posts besides plain text
// (a name card, a custom expression, a shared pdu). Each one becomes a message of the group
// through ChatApi.add, and the reply is that message (GMsg).
package com.dalvadex.stub;

import com.google.gson.JsonObject;

import static com.dalvadex.stub.Store.str;

public class SendApi implements Router.Api {

	/** Stores a message of tp with the body from the signed-in member into group gno (ChatApi.add); answers it. */
	static JsonObject post(Store s, Req q, String tp, JsonObject body) {
		String me = q.oid();
		JsonObject g = ChatApi.group(s, q, "gno");
		if (!Store.has(g, "members", me) && !ChatApi.isOwner(g, me)) return Router.fail("Not a member");
		return ChatApi.add(s, g, me, tp, body, null);
	}

	@Override
	public void register(Router r) {
		Store s = r.store;

		// 名片: {gno, oid} -> tp 40 with the person's card (MyFriend: oid, no, nm, img, shareType U)
		r.on("/god/groupMsg/555993", q -> {
			JsonObject u = s.user(q.param("oid"));
			if (u == null) return Router.fail("No such user");
			JsonObject card = new JsonObject();
			for (String f : new String[]{"oid", "no", "nm", "img"}) card.addProperty(f, str(u, f));
			card.addProperty("shareType", "U");
			return post(s, q, "40", card);
		});

		// 自定义表情: {gno, emoId} -> tp 110 with the expression's picture (seed list "emos": emoId, img)
		r.on("/god/groupMsg/328516", q -> {
			JsonObject emo = s.find("emos", "emoId", q.param("emoId"));
			if (emo == null) return Router.fail("No such expression");
			JsonObject pic = new JsonObject();
			pic.addProperty("img", str(emo, "img"));
			return post(s, q, "110", pic);
		});

		// 分享pdu: {gno, tid} -> tp 50 with the pdu (seed list "pdus": tid, name, desc, bg, su)
		r.on("/god/groupMsg/v2/snc", q -> {
			JsonObject pdu = s.find("pdus", "tid", q.param("tid"));
			if (pdu == null) return Router.fail("No such pdu");
			return post(s, q, "50", pdu.deepCopy());
		});
	}
}
