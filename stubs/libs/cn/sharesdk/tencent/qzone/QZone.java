/*
 * Plain stand-in (not a rebuild) for ShareSDK's QZone platform: only its name, which
 * ShareSDK.getPlatform takes.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
