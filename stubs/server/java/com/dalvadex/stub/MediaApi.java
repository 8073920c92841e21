// Stand-in for the app's backend: the chat's media messages (picture, voice, small video). The app first
// puts the file into OSS (OssApi), then posts its object name here; the message keeps the object's URL
// and becomes a message of the group (ChatApi.add), so the chat pull returns it and the rows fetch the
// file from OSS. A name that is not in OSS is refused.
package com.dalvadex.stub;

import com.google.gson.JsonObject;

public class MediaApi implements Router.Api {

	/** http://oss.stub.example/<name> of an uploaded object, or null when OSS doesn't hold it. */
	static String url(String name) {
		return name == null || name.isEmpty() || !StubServer.get().oss.file(name).isFile() ? null : "http://" + OssApi.HOST + "/" + name;
	}

	@Override
	public void register(Router r) {
		Store s = r.store;

		// 单张图片: {gno, img = object name} -> tp 110 (SinglePic: img)
		r.on("/god/groupMsg/977177", q -> {
			JsonObject body = new JsonObject();
			body.addProperty("img", url(q.param("img")));
			return body.get("img").isJsonNull() ? Router.fail("No such picture") : SendApi.post(s, q, "110", body);
		});

		// 语音: {gno, audio = object name, sec} -> tp 190 (AudioMsg: audio, sec)
		r.on("/god/groupMsg/933913", q -> {
			int sec = Integer.parseInt(q.param("sec", "0"));
			JsonObject body = new JsonObject();
			body.addProperty("audio", url(q.param("audio")));
			body.addProperty("sec", sec);
			if (body.get("audio").isJsonNull() || sec < 1) return Router.fail("No such voice clip");
			return SendApi.post(s, q, "190", body);
		});

		// 小视频: {gno, video = name?tm=<s>&size=<MB>, pic = thumbnail name, isLocal, lng, lat, str, prov, ct, sta}
		// -> tp 230 (VideoMsg: video, pic, tm, size, and the rest as given)
		r.on("/god/groupMsg/691126", q -> {
			String[] video = q.param("video", "").split("\\?", 2);
			JsonObject body = new JsonObject();
			body.addProperty("video", url(video[0]));
			body.addProperty("pic", url(q.param("pic")));
			if (body.get("video").isJsonNull() || body.get("pic").isJsonNull()) return Router.fail("No such video");
			for (String kv : (video.length > 1 ? video[1] : "").split("&"))
				if (kv.indexOf('=') > 0) body.addProperty(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			for (String f : new String[]{"isLocal", "lng", "lat", "str", "prov", "ct", "sta"})
				if (q.param(f) != null) body.addProperty(f, q.param(f));
			return SendApi.post(s, q, "230", body);
		});
	}
}
