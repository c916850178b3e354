/*
 * Keeps the latest settings section of a config push as a case-insensitive key/value snapshot.
 * Reads are typed and lenient: a missing key or a value that is not a number returns the caller's
 * default instead of throwing. Updates swap the whole map through a volatile field, so a reader
 * sees either all old values or all new ones.
 */
package com.tencent.wns.config;

import com.tencent.wns.debug.WnsLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The WNS tuning values of the config center: the "WNSSettting" section (spelled as the server
 * sends it) of the config maps ConfigManager and WnsServiceHost receive. Keys ignore case, and a
 * value may arrive as a Number or as a numeric String.
 */
public class Settings {

    private static final String TAG = "Settings";

    /** Name of the config section holding the settings. */
    public static final String SECTION = "WNSSettting";

    /**
     * Never mutated after publication; onConfigUpdate builds a fresh map and swaps the reference.
     */
    private volatile Map<String, Object> values = new HashMap<String, Object>();

    public Settings() {
    }

    /**
     * Takes the settings section of a new config; a config without the section keeps the previous
     * values.
     */
    public void onConfigUpdate(Map<String, Map<String, Object>> config) {
        if (config == null) {
            return;
        }
        Map<String, Object> section = null;
        for (Map.Entry<String, Map<String, Object>> entry : config.entrySet()) {
            // Only the first section whose name matches ignoring case is used.
            if (SECTION.equalsIgnoreCase(entry.getKey())) {
                section = entry.getValue();
                break;
            }
        }
        // An absent or empty section keeps the previous values, so a partial config push cannot
        // wipe the settings.
        if (section == null || section.isEmpty()) {
            return;
        }
        Map<String, Object> newValues = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : section.entrySet()) {
            if (entry.getKey() != null) {
                // Locale.US keeps the lowering locale-independent, so keys such as "LogUploadUrl"
                // map the same on every device. Keys differing only in case collapse, and the
                // later one in iteration order wins.
                newValues.put(entry.getKey().toLowerCase(Locale.US), entry.getValue());
            }
        }
        // Keys missing from the new section disappear; they are not carried over from the old map.
        values = newValues;
        WnsLog.i(TAG, "settings updated, count=" + newValues.size());
    }

    private Object get(String key) {
        return key == null ? null : values.get(key.toLowerCase(Locale.US));
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    /**
     * The value as a long, or defValue when it is missing or not a number.
     */
    public long getLong(String key, long defValue) {
        Object value = get(key);
        if (value instanceof Number) {
            // Fractions are truncated, e.g. 2.9 gives 2.
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                // A String is trimmed first, so " 30 " gives 30, while "3.5" fails, is logged, and
                // yields defValue.
                return Long.parseLong(value.toString().trim());
            } catch (NumberFormatException e) {
                WnsLog.w(TAG, "setting " + key + " is not a number: " + value);
            }
        }
        return defValue;
    }

    public String getString(String key, String defValue) {
        Object value = get(key);
        // Any non-null value is returned as its toString, e.g. a Number 5 gives "5". Only a
        // missing key returns defValue.
        return value == null ? defValue : value.toString();
    }
}
