/*
 * Wraps a web page or plain text in a WeChat SDK media message and sends it through the api object
 * held by the app. Both public methods end in send, which sets the transaction label and the
 * target scene.
 */
package com.dalvadex.popular.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalvadex.popular.app.MyApp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * 分享到微信 (好友或朋友圈), 经微信 SDK
 */
public class WxShareUtil {

	public static void sendWebPageToWx(MyApp app, Context context, String title, String desc, String url,
									   Bitmap thumb, boolean isTimeline) {
		WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
		message.title = title;
		message.description = desc;
		if (thumb != null) {
			// The thumbnail is scaled to 120 x 120 with filtering, whatever the source's aspect
			// ratio.
			message.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
		}
		send(app, context, message, "webpage", isTimeline);
	}

	public static void sendTextToWx(MyApp app, Context context, String text, boolean isTimeline) {
		WXMediaMessage message = new WXMediaMessage(new WXTextObject(text));
		message.description = text;
		send(app, context, message, "text", isTimeline);
	}

	private static void send(MyApp app, Context context, WXMediaMessage message, String type, boolean isTimeline) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The type followed by the current millis gives each request its own transaction label.
		req.transaction = type + System.currentTimeMillis();
		req.message = message;
		// true posts to the timeline scene, false to a chat session.
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		app.api.sendReq(req);
	}
}
