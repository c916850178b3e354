/*
 * Plain stand-in (not a rebuild) for ShareSDK's Wechat platform: only its name, which
 * ShareSDK.getPlatform takes.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
