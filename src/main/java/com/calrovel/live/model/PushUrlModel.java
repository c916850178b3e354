/*
 * Pairs a push URL and a play URL as public fields.
 */
package com.calrovel.live.model;

import java.io.Serializable;

public class PushUrlModel implements Serializable{
    public String pushUrl;
    public String playUrl;
}
