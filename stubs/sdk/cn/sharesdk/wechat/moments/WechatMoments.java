// Stand-in for ShareSDK (cn.sharesdk.wechat.moments): the name of this share target, for
// ShareSDK.getPlatform, and the params its Platform.share takes (title, text, shareType, url, imageUrl).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {

    public static final String NAME = "WechatMoments";

    public static class ShareParams extends Platform.ShareParams {
    }
}
