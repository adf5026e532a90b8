/*
 * Builds WeChat media messages, either a web-page link or an image, and sends them through the
 * WeChat Open SDK. send registers the app id on every call and shows a toast instead of sending
 * when WeChat is not installed.
 */
package com.belvotia.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxShareUtils {

	/** Shares a web page; type "1" to the timeline (朋友圈), otherwise to a friend. */
	public static void shareWeb(Activity activity, String appId, String webUrl, String title, String content, Bitmap bitmap, String type) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = webUrl;
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = title;
		msg.description = content;
		if (bitmap != null) {
			msg.setThumbImage(bitmap);
		}
		// Only the exact string "1" selects the timeline; "0", null or anything else goes to a
		// chat. AdWindowinviUtils passes the chooser index, so 朋友圈 at index 1 maps to the
		// timeline.
		send(activity, appId, msg, "1".equals(type) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
	}

	public static void shareWebP(Activity activity, String appId, Bitmap bitmap, String content) {
		// The image itself is the message, sent only to a chat, never to the timeline.
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
		msg.description = content;
		send(activity, appId, msg, SendMessageToWX.Req.WXSceneSession);
	}

	private static void send(Activity activity, String appId, WXMediaMessage msg, int scene) {
		// The API object is created and registered on every send; the true flag turns on signature
		// checking.
		IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
		api.registerApp(appId);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(activity, "用户未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
}
