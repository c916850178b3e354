/*
 * Plain stand-in (not a rebuild) for ShareSDK's QQ platform: only its name, which
 * ShareSDK.getPlatform takes.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
