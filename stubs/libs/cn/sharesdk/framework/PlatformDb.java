/*
 * Plain stand-in (not a rebuild) for ShareSDK's PlatformDb: the signed-in account of a platform,
 * as the JSON text exportData() returns ("{}" when no account is signed in).
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private String data;

    void setData(String data) {
        this.data = data;
    }

    public String exportData() {
        return data == null ? "{}" : data;
    }
}
