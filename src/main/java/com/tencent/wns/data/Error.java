/*
 * Maps integer result codes to short English text through a static table, filled once when the
 * class loads and only read afterwards. Several codes share a text; for example, 1903 and 1906
 * both read "ticket expired". getErrorMessage never returns null and always wraps the code with
 * its text.
 */
package com.tencent.wns.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Human-readable text for the WNS result codes the client and the service pass around (WT login,
 * session, service binding, push delivery and access-server codes).
 */
public class Error {

    /**
     * Filled only by the static block, and no method adds to it later, so concurrent reads after
     * class loading all see the same content.
     */
    private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();

    static {
        // 0 is listed too, so success prints as "(0: success)" rather than as an unknown code.
        MESSAGES.put(0, "success");
        MESSAGES.put(512, "login task cancelled");
        MESSAGES.put(516, "no access server available");
        MESSAGES.put(519, "network not available");
        MESSAGES.put(522, "invalid argument");
        MESSAGES.put(525, "login returned no result");
        MESSAGES.put(528, "service timeout or disconnected");
        MESSAGES.put(539, "success but no data");
        MESSAGES.put(563, "server does not support short commands");
        MESSAGES.put(571, "ip in use by wns");
        MESSAGES.put(583, "request cancelled by logout");
        MESSAGES.put(601, "oauth response invalid");
        MESSAGES.put(604, "service bind failed, app data cleared");
        MESSAGES.put(605, "service bind failed, restart the device");
        MESSAGES.put(606, "access token expired");
        MESSAGES.put(607, "push stream empty");
        MESSAGES.put(608, "push without body");
        MESSAGES.put(609, "push body undecodable");
        MESSAGES.put(610, "no push listener");
        MESSAGES.put(612, "push disabled");
        MESSAGES.put(613, "push dropped in guest mode");
        MESSAGES.put(614, "account service stopped");
        MESSAGES.put(1903, "ticket expired");
        MESSAGES.put(1906, "ticket expired");
        MESSAGES.put(1907, "push register refused");
        MESSAGES.put(1910, "ticket invalid");
        MESSAGES.put(1915, "qua forbidden");
        MESSAGES.put(1920, "access token invalid");
        MESSAGES.put(1922, "access token invalid");
        MESSAGES.put(1950, "access token expired");
        MESSAGES.put(1952, "access token expired");
        MESSAGES.put(2103, "unknown command");
        MESSAGES.put(3020, "push register not allowed");
    }

    /**
     * The text for a code, in the form "(code: message)"; unknown codes give "(code: unknown error)".
     */
    public static String getErrorMessage(int errorCode) {
        // A missing code gives null here, which becomes "unknown error". For example, 519 yields
        // "(519: network not available)" and 9999 yields "(9999: unknown error)".
        String message = MESSAGES.get(errorCode);
        return "(" + errorCode + ": " + (message == null ? "unknown error" : message) + ")";
    }
}
