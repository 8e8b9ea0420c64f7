/*
 * Shares a web page link to WeChat through its open SDK. The constructor reads the app id from the
 * manifest's meta-data and registers it with a new IWXAPI. wechatShare then wraps the link, title,
 * description and thumbnail in a webpage message and sends it, answering a missing WeChat app or a
 * refused request with a toast.
 */
package com.lannolia.gamebox.wxapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享
 */
public class WXRelated {

	private Context context;
	private IWXAPI api;

	public WXRelated(Context context) {
		this.context = context;
		String appId = null;
		try {
			// WX_APP_ID 与 CLIENT_ID 等一样写在 manifest 的 meta-data 里
			appId = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("WX_APP_ID");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The API object is created and registered with the same id, read from the WX_APP_ID
		// meta-data entry.
		api = WXAPIFactory.createWXAPI(context, appId, true);
		api.registerApp(appId);
	}

	/**
	 * 分享网页
	 * 
	 * @param scene
	 *            0 好友，1 朋友圈，2 收藏
	 */
	public void wechatShare(int scene, String link, String title, String description, Bitmap thumb) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = link;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The tag is a fixed prefix plus the current milliseconds, so requests made in different
		// milliseconds get different tags.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		if (!api.sendReq(req)) {
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}
}
