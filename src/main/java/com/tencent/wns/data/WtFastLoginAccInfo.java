/*
 * Holds three URL strings in public fields that any code may set; toString prints all three.
 */
package com.tencent.wns.data;

/**
 * Where the resources of a fast-login caller are found, built by WnsClient.getWtFastLoginAccInfo.
 */
public class WtFastLoginAccInfo {
    public String iconUrl;
    public String adUrl;
    public String profileUrl;

    @Override
    public String toString() {
        return "WtFastLoginAccInfo[icon=" + iconUrl + ", ad=" + adUrl + ", profile=" + profileUrl + "]";
    }
}
