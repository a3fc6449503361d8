// Stand-in for ShareSDK (cn.sharesdk.system.email): the name of this share target, given to OnekeyShare.setPlatform.
package cn.sharesdk.system.email;

public class Email {

    public static final String NAME = "Email";
}
