// Stand-in for ShareSDK (cn.sharesdk.framework): one share target by name. share(params) hands on to
// Android's ACTION_SEND (a chooser titled with the params' title, subject = title, text = text and url)
// and tells the listener onComplete once the chooser is shown (onError when nothing can be started).
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    /** What a share sends; the platform classes extend it with their own ShareParams. */
    public static class ShareParams {
        public String title;
        public String text;
        public int shareType;
        public String url;
        public String imageUrl;
    }

    private final Context context;
    private final String name;
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * shareType and imageUrl are ignored here, so a SHARE_WEBPAGE share goes out as plain text
     * through the chooser, where ShareSDK would send a web page card with its image to the named
     * platform.
     */
    public void share(ShareParams params) {
        Intent chooser = sendChooser(context, params.title, params.text, params.url);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, e);
            }
            return;
        }
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /**
     * An ACTION_SEND chooser for a text share: the subject is the title, the text is followed by the url
     * unless it already holds it. Shared with OnekeyShare.
     */
    public static Intent sendChooser(Context context, String title, String text, String url) {
        String body = text == null ? "" : text;
        if (!TextUtils.isEmpty(url) && !body.contains(url)) {
            body = body.length() == 0 ? url : body + "\n" + url;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (!TextUtils.isEmpty(title)) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return chooser;
    }
}
