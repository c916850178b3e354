/*
 * Serializable holder of four public String fields for a URL, a VIP level, an agent id and a
 * title, with no accessors or checks.
 */
package com.calrovel.live.model;

import java.io.Serializable;

public class WebTransportModel implements Serializable {
    public String url;
    public String vipLevel;
    public String agentId;
    public String title;
}
