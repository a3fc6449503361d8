// Stand-in for ShareSDK (cn.sharesdk.system.text): the name of this share target, given to OnekeyShare.setPlatform.
package cn.sharesdk.system.text;

public class ShortMessage {

    public static final String NAME = "ShortMessage";
}
