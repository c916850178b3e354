/*
 * Groups constants both processes must agree on. The event and action codes are documented only on
 * marker interfaces, the Push class names the local broadcast actions, and BusinessType lists the
 * ways an account is logged off.
 */
package com.tencent.wns.data;

/**
 * Constants shared by the client and the WNS process.
 */
public class Const {

    /**
     * Event codes sent by the service through the client's Messenger (WnsNotify.sendEvent) and
     * dispatched by WnsObserver on Message.what: 1 config update, 4 suicide time, 5 auth failed,
     * 6 server state, 7 login failed, 8 heartbeat, 9 internal error, 10 service connected,
     * 11 version limit, 12 run mode (consumed by WnsServiceHost), 13 login succeeded, 14 online state.
     */
    public interface Event {
    }

    /**
     * Action codes carried by AuthArgs, RegArgs and StatePassArgs and switched on by the WT tasks:
     * 102 refresh tickets, 103 login through Mobile QQ, 104 local signatures, 105 submit verify code,
     * 106 refresh verify code, 107 open platform, 110 anonymous registration, 112 fast login;
     * 200-250 the registration steps; 300 device-lock verify, 301 device-lock close.
     */
    public interface WtLogin {
    }

    /**
     * Holds only action strings. A broadcast reaches a receiver only when both use exactly the
     * same text.
     */
    public static final class Push {
        /**
         * Local broadcast sent in the WNS process when new pushes reached the client (extras
         * "param_uin", "param_push_count").
         */
        public static final String BROADCASTER_WNS_RECV_PUSH = "com.tencent.wns.broadcast.RECV_PUSH";

        /**
         * Local broadcast asking the push-activation logic to check the network.
         */
        public static final String BROADCASTER_WNS_RECV_PUSH_ACT = "com.tencent.wns.broadcast.RECV_PUSH_ACT";
    }

    /**
     * How the servant logs an account off: IM keeps a long-lived session, SIMPLE does not.
     */
    public enum BusinessType {
        /**
         * Client sends these as their ordinal (IM is 0, SIMPLE is 1). Reordering or inserting
         * constants changes what an already-written value reads back as.
         */
        IM, SIMPLE
    }
}
