/*
 * Builds the app's download-page share content and sends it to social platforms through ShareSDK.
 * share wires a ShareDialog: the cancel button dismisses it, and tapping an item reads the item's
 * "ItemText" label. QQ, mail, QQ zone and SMS go through one OnekeyShare configured from every
 * field of the ShareBean. WeChat friends and Moments skip that UI and fill ShareParams for a
 * direct Platform.share call. getShareBean produces a bean that can feed share, while shareToQQ
 * and shareToWeixin set their fields inline from urlpath and fixed text.
 */
package com.seldavan.zhyqpark.utils;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.ShareBean;

import java.util.HashMap;

public class ShareUtil {
	/**
	 * The single link reused as title URL, page URL and site URL, and appended to the share text
	 * by getShareBean and shareToQQ.
	 */
	private static String urlpath ="http://www.share-site.example/share.html";
	public static void share(final Context context,ShareBean shareBean){
		// Kept final so the anonymous listeners below can reach the same dialog; the cancel
		// listener only dismisses it.
		final ShareDialog shareDialog=new ShareDialog(context);
		shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});
		
		shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each adapter row must be a HashMap holding an "ItemText" key; a row without it
				// makes get return null, and the equals calls below then throw
				// NullPointerException.
				HashMap<String, Object> item=(HashMap<String, Object>) parent.getItemAtPosition(position);
				OnekeyShare oks = new OnekeyShare();
				// These four labels share one OnekeyShare setup that differs only in the fixed
				// platform; the two WeChat labels take the direct Platform path below, and any
				// other label does nothing.
				if (item.get("ItemText").equals("QQ")||item.get("ItemText").equals("邮件")||item.get("ItemText").equals("QQ空间")||item.get("ItemText").equals("短信")) {
					if (item.get("ItemText").equals("QQ")) {
						oks.setPlatform(QQ.NAME);
					}else if (item.get("ItemText").equals("邮件")) {
						oks.setPlatform(Email.NAME);
					}else if (item.get("ItemText").equals("QQ空间")) {
						oks.setPlatform(QZone.NAME);
					}else if (item.get("ItemText").equals("短信")) {
						oks.setPlatform(ShortMessage.NAME);
					}
					// Turns off client single sign-on, so authorization for the chosen platform
					// does not go through the installed app's SSO.
					oks.disableSSOWhenAuthorize();

					oks.setTitle(shareBean.getTitle());
					oks.setTitleUrl(shareBean.getTitleUrl());
					oks.setText(shareBean.getText());
					oks.setUrl(shareBean.getUrl());
					oks.setImageUrl(shareBean.getImageUrl());
					oks.setComment(shareBean.getComment());
					// Silent mode with a fixed platform shares straight away instead of opening
					// the edit page.
					oks.setSilent(true);
					oks.setSite(shareBean.getSite());
					oks.setSiteUrl(shareBean.getSiteUrl());
					// 启动分享GUI
					oks.show(context);
				}else if (item.get("ItemText").equals("微信好友")) {
					// The WeChat path initialises the SDK, fetches the Platform, and shares
					// without any UI. SHARE_WEBPAGE makes url the link target, with imageUrl as
					// its picture.
					ShareSDK.initSDK(context);
					Platform plat = ShareSDK.getPlatform(context, Wechat.NAME);
					PlatformActionListener actionListener = plat.getPlatformActionListener();
					plat.setPlatformActionListener(actionListener);
					Wechat.ShareParams sp = new Wechat.ShareParams();
					sp.title = shareBean.getTitle();
					sp.text = shareBean.getText();
					sp.shareType = Platform.SHARE_WEBPAGE;
					sp.url = shareBean.getUrl();
					sp.imageUrl = shareBean.getImageUrl();
					plat.share(sp);
				}else if (item.get("ItemText").equals("微信朋友圈")) {
					ShareSDK.initSDK(context);
					Platform plat = ShareSDK.getPlatform(context, WechatMoments.NAME);
					PlatformActionListener actionListener = plat.getPlatformActionListener();
					plat.setPlatformActionListener(actionListener);
					WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
					sp.title = shareBean.getTitle();
					sp.text = shareBean.getText();
					sp.shareType = Platform.SHARE_WEBPAGE;
					sp.url = shareBean.getUrl();
					sp.imageUrl = shareBean.getImageUrl();
					plat.share(sp);
				}
			}
		});
	}
	/**
	 * Fills every field that share reads: the title and site name come from string resources, the
	 * three URL fields are urlpath, and the text is a fixed caption followed by urlpath.
	 */
	public static ShareBean getShareBean(Context context){
		ShareBean shareBean=new ShareBean();
		shareBean.setTitle(context.getString(R.string.share));
		shareBean.setTitleUrl(urlpath);
		shareBean.setText("智汇园区客户端下载"+urlpath);
		shareBean.setUrl(urlpath);
		shareBean.setImageUrl("http://test.share-site.example/sociality/sns/html/img/mailogo.png");
		shareBean.setComment("智汇园区客户端下载");
		shareBean.setSite(context.getString(R.string.app_name));
		shareBean.setSiteUrl(urlpath);
		return shareBean;
	}
	
	/**
	 * Same content as getShareBean, except that the picture comes from a fixed local file path
	 * instead of an image URL.
	 */
	public static void shareToQQ(Context context) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize(); 
		oks.setPlatform(QQ.NAME);
		oks.setTitle(context.getString(R.string.share));
		oks.setTitleUrl(urlpath);
		oks.setText("智汇园区客户端下载"+urlpath);
		oks.setImagePath("/sdcard/test.jpg");
		oks.setUrl(urlpath);
		oks.setComment("智汇园区客户端下载");
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl(urlpath);
		oks.show(context);
	}
	/**
	 * Shares a fixed caption and urlpath to WeChat Moments as a webpage, with no dialog.
	 */
	public static void shareToWeixin(Context context) {
		Platform plat = ShareSDK.getPlatform(context, WechatMoments.NAME);
		PlatformActionListener actionListener = plat.getPlatformActionListener();
		plat.setPlatformActionListener(actionListener);
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.title = "智汇园区客户端下载";
		sp.text = "智汇园区客户端下载";
		sp.shareType = Platform.SHARE_WEBPAGE;
		sp.url = urlpath;
		sp.imageUrl = "http://www.share-site.example/logo.png";
		plat.share(sp);
	}
}
