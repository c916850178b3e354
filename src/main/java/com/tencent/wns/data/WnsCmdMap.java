/*
 * Builds a fixed lookup from long command names to "$" plus their position in the table, and
 * serves it through one shared instance. The map is filled in the private constructor and only
 * read afterwards. The enable flag is volatile, so a change made on one thread is seen by others.
 * getShortCommand does not consult that flag itself, so callers must check enableShortCommand()
 * first.
 */
package com.tencent.wns.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Short forms of the WNS service commands. When the server says in its handshake flags that it
 * supports short commands (Parser), UpStream sends "$<n>" instead of a long "wns.*" command from
 * the table below; commands not in the table always go out in full.
 */
public class WnsCmdMap {

    /** Prefix of every short command. */
    public static final String SHORT_PREFIX = "$";

    /**
     * The table: a command's short form is its index here, so the order must never change; new
     * commands go at the end.
     */
    private static final String[] COMMANDS = {
        "wns.handshake",
        "wns.login",
        "wns.heartbeat",
        "wns.pushregister",
        "wns.push",
        "wns.pushrsp",
        "wns.logoff",
        "wns.offline",
        "wns.getb2",
        "wns.getuid",
        "wns.getanonymousuid",
        "wns.gettoken",
        "wns.getconfig",
        "wns.gettestspeediplist",
        "wns.speed4test",
        "wns.echo",
        "wns.logupload",
        "wns.logctrlrsp",
        "wns.report",
    };

    private static final WnsCmdMap INSTANCE = new WnsCmdMap();

    private final Map<String, String> longToShort = new HashMap<String, String>();
    private volatile boolean enableShortCommand = false;

    private WnsCmdMap() {
        // The index becomes the short form: "wns.handshake" gives "$0", "wns.login" gives "$1",
        // and "wns.report", the nineteenth entry, gives "$18".
        for (int i = 0; i < COMMANDS.length; i++) {
            longToShort.put(COMMANDS[i], SHORT_PREFIX + i);
        }
    }

    public static WnsCmdMap instance() {
        return INSTANCE;
    }

    public boolean enableShortCommand() {
        return enableShortCommand;
    }

    public void setEnableShortCommand(boolean enable) {
        this.enableShortCommand = enable;
    }

    /**
     * The short form of a command, or the command itself when it has none.
     */
    public String getShortCommand(String command) {
        if (command == null) {
            return null;
        }
        // Unknown commands pass through unchanged, so a caller can always send whatever this
        // returns.
        String shortCmd = longToShort.get(command);
        return shortCmd == null ? command : shortCmd;
    }
}
