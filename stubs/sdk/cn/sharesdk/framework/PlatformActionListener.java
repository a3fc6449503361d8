// Stand-in for ShareSDK (cn.sharesdk.framework): told how a Platform.share went.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Lacks ShareSDK's onCancel callback.
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);
}
