/*
 * Plain stand-in (not a rebuild) for ShareSDK, the third-party sign-in and share service. Nothing
 * can be signed into or shared to here: every platform answers as a client app that is not
 * installed (isClientValid() false, authorize and share report onError) unless a test has called
 * setClient(name, exportData), which makes that platform's client count as installed and signed
 * in with the given account data (what PlatformDb.exportData() then returns).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    /** The platform of this name (Wechat.NAME, QQ.NAME, ...); the same object on every call. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        // Any name gets a new platform here, whereas ShareSDK gives null for a name it has no
        // platform for.
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    /**
     * For tests: makes the named platform's client installed and signed in with the account whose
     * data is exportData (JSON, e.g. {"unionid":"…","nickname":"…","icon":"…","gender":"m"}), or,
     * with exportData null, not installed again.
     */
    public static void setClient(String name, String exportData) {
        getPlatform(name).setClient(exportData);
    }
}
