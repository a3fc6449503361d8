// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare): the setters keep what to share;
// show(context) hands it on to Android's ACTION_SEND through Intent.createChooser (chooser title and
// subject = title, text = text followed by the url). The preset platform, site, comment and image are
// kept but not sent: the chooser lets the user pick the target, and the share is text only.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

    private String platform;
    private boolean disableSSO;
    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String imageUrl;
    private String imagePath;
    private String comment;
    private boolean silent;
    private String site;
    private String siteUrl;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void disableSSOWhenAuthorize() {
        disableSSO = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    /**
     * The silent flag and the SSO setting are ignored too: a chooser always opens, where
     * OnekeyShare with setSilent(true) and a preset platform shares without showing its edit page.
     */
    public void show(Context context) {
        context.startActivity(Platform.sendChooser(context, title, text, url != null ? url : titleUrl));
    }
}
