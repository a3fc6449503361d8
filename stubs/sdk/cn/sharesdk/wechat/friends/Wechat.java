// Stand-in for ShareSDK (cn.sharesdk.wechat.friends): the name of this share target, for
// ShareSDK.getPlatform, and the params its Platform.share takes (title, text, shareType, url, imageUrl).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {

    public static final String NAME = "Wechat";

    public static class ShareParams extends Platform.ShareParams {
    }
}
