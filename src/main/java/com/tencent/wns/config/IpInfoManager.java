/*
 * Holds the ordered access-server candidates and rebuilds them from config pushes or a debug
 * override. Config sections and address strings are parsed into IpInfo lists, de-duplicated by
 * host and port. Each list is replaced as a whole through a volatile field, so readers never see a
 * half-built list. getOptimumIPList merges the lists per network type on each call.
 */
package com.tencent.wns.config;

import com.tencent.base.os.info.NetworkDash;
import com.tencent.wns.debug.WnsLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The access servers to connect to, in the order to try them.
 * <ul>
 * <li>A debug or private server (WnsClient.setDebugIp / setPrivateServer, handed on by the session
 * as {@link #setDebugServer}) replaces everything else while it is set.</li>
 * <li>Otherwise the config center lists them: section "WNSServerList" and, used first on Wi-Fi,
 * "WifiOptimalSer". Each value lists addresses "host:port" or "host:port:operatorCode", separated
 * by ',', ';' or white space; the key names the operator (CMCC, Unicom, Telecom, WIFI) for
 * addresses that do not give one.</li>
 * </ul>
 */
public class IpInfoManager {

    private static final String TAG = "IpInfoManager";

    public static final String SECTION_SERVER_LIST = "WNSServerList";
    public static final String SECTION_WIFI_OPTIMAL = "WifiOptimalSer";

    /**
     * Static, so one debug server overrides every IpInfoManager instance in the process.
     */
    private static volatile List<IpInfo> debugServers = Collections.emptyList();

    /**
     * Never null; each update swaps in a whole new list instead of mutating, so concurrent readers
     * need no lock.
     */
    private volatile List<IpInfo> serverList = Collections.emptyList();
    private volatile List<IpInfo> wifiServerList = Collections.emptyList();

    public IpInfoManager() {
    }

    /**
     * Sets the debug/private server every connection goes to, as "host:port" (a list is allowed)
     * or the JSON object WnsClient.setDebugIp(String, boolean) builds; null or empty clears it.
     */
    public static void setDebugServer(String address) {
        // Addresses without an operator get Unknown (0). Input that parses to nothing, such as ""
        // or "h:abc", clears the override.
        List<IpInfo> list = parseAddressList(address, Operator.Unknown.operatorCode());
        debugServers = Collections.unmodifiableList(list);
        WnsLog.i(TAG, "debug server => " + list);
    }

    /**
     * Takes the server sections of a new config; a config without them keeps the previous lists.
     */
    public void onConfigUpdate(Map<String, Map<String, Object>> config) {
        if (config == null) {
            return;
        }
        for (Map.Entry<String, Map<String, Object>> entry : config.entrySet()) {
            if (SECTION_SERVER_LIST.equalsIgnoreCase(entry.getKey())) {
                List<IpInfo> list = parseSection(entry.getValue());
                // An empty parse, e.g. a section of only invalid entries, keeps the last good list
                // instead of leaving no servers.
                if (!list.isEmpty()) {
                    serverList = list;
                }
            } else if (SECTION_WIFI_OPTIMAL.equalsIgnoreCase(entry.getKey())) {
                List<IpInfo> list = parseSection(entry.getValue());
                if (!list.isEmpty()) {
                    wifiServerList = list;
                }
            }
        }
        WnsLog.i(TAG, "server list => " + serverList + ", wifi => " + wifiServerList);
    }

    /**
     * The servers to try, best first: the debug server alone when one is set; otherwise, on Wi-Fi,
     * the Wi-Fi optimal servers followed by the server list, and on other networks the server list.
     */
    public List<IpInfo> getOptimumIPList() {
        List<IpInfo> debug = debugServers;
        if (!debug.isEmpty()) {
            // Returns a copy, so a caller editing the result cannot alter the override.
            return new ArrayList<IpInfo>(debug);
        }
        // The LinkedHashSet keeps the first occurrence by host and port. A server in both lists
        // stays at its Wi-Fi position and keeps its Wi-Fi operator label.
        Set<IpInfo> result = new LinkedHashSet<IpInfo>();
        // The network type is checked on every call, so a network switch changes the order without
        // a config update.
        if (NetworkDash.isWifi()) {
            result.addAll(wifiServerList);
        }
        result.addAll(serverList);
        // Empty when no debug server is set and no config has supplied servers yet.
        return new ArrayList<IpInfo>(result);
    }

    private static List<IpInfo> parseSection(Map<String, Object> section) {
        List<IpInfo> list = new ArrayList<IpInfo>();
        if (section == null) {
            return list;
        }
        for (Map.Entry<String, Object> entry : section.entrySet()) {
            // Unrecognised keys map to Unknown (0), so their addresses still load, just without an
            // operator label.
            int operator = Operator.fromName(entry.getKey()).operatorCode();
            Object value = entry.getValue();
            if (value instanceof Collection) {
                for (Object item : (Collection<?>) value) {
                    addAll(list, parseAddressList(String.valueOf(item), operator));
                }
            } else if (value instanceof Object[]) {
                for (Object item : (Object[]) value) {
                    addAll(list, parseAddressList(String.valueOf(item), operator));
                }
            } else if (value instanceof byte[]) {
                // Bytes are decoded with the platform default charset.
                addAll(list, parseAddressList(new String((byte[]) value), operator));
            } else if (value != null) {
                addAll(list, parseAddressList(value.toString(), operator));
            }
        }
        return list;
    }

    private static void addAll(List<IpInfo> list, List<IpInfo> items) {
        for (IpInfo item : items) {
            // Also de-duplicates across keys: an address under both CMCC and WIFI keeps the first
            // key's operator.
            if (!list.contains(item)) {
                list.add(item);
            }
        }
    }

    /**
     * Reads addresses "host:port[:operatorCode]" separated by ',', ';' or white space, or a JSON
     * object/array whose string values hold such lists. Entries without a valid port are skipped.
     */
    public static List<IpInfo> parseAddressList(String text, int defaultOperator) {
        List<IpInfo> list = new ArrayList<IpInfo>();
        if (text == null) {
            return list;
        }
        String trimmed = text.trim();
        try {
            // The leading character alone decides the format. Text starting with "{" or "[" is
            // never read as a plain list, even if the JSON parse fails.
            if (trimmed.startsWith("{")) {
                collectJson(new JSONObject(trimmed), defaultOperator, list);
                return list;
            }
            if (trimmed.startsWith("[")) {
                collectJson(new JSONArray(trimmed), defaultOperator, list);
                return list;
            }
        } catch (JSONException e) {
            WnsLog.w(TAG, "bad server json: " + trimmed);
            return list;
        }
        // Runs of separators count as one, so "a:80, b:443;;c:81:2" yields a:80, b:443 and c:81
        // with operator 2.
        for (String item : trimmed.split("[,;\\s]+")) {
            IpInfo info = parseAddress(item, defaultOperator);
            if (info != null && !list.contains(info)) {
                list.add(info);
            }
        }
        return list;
    }

    private static void collectJson(Object json, int defaultOperator, List<IpInfo> list) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                collectJson(object.get(keys.next()), defaultOperator, list);
            }
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                collectJson(array.get(i), defaultOperator, list);
            }
        } else if (json instanceof String) {
            addAll(list, parseAddressList((String) json, defaultOperator));
        }
    }

    private static IpInfo parseAddress(String item, int defaultOperator) {
        if (item == null || item.length() == 0) {
            return null;
        }
        // IPv6 literals and anything with more than two colons give over three parts and are
        // rejected.
        String[] parts = item.split(":");
        if (parts.length < 2 || parts.length > 3 || parts[0].length() == 0) {
            return null;
        }
        try {
            int port = Integer.parseInt(parts[1]);
            // Ports 0 and 65536 are rejected; 1 to 65535 are kept.
            if (port <= 0 || port > 65535) {
                return null;
            }
            // The explicit operator code is not range-checked: "h:80:9" keeps 9, which fromCode
            // later shows as Unknown.
            int operator = parts.length == 3 ? Integer.parseInt(parts[2]) : defaultOperator;
            return new IpInfo(parts[0], port, operator);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
