/*
 * Network operator codes 0 to 4, with lookup by code or by case-insensitive name. Both lookups
 * fall back to Unknown, so config data never produces null.
 */
package com.tencent.wns.config;

/**
 * The network operator an access server belongs to. The code is what the free-flow proxy header
 * carries (UpStream) and what IpInfo.operator holds; ScoreTest keeps one server for each of the
 * codes 0 to 3.
 */
public enum Operator {
    Unknown(0), CMCC(1), Unicom(2), Telecom(3), WIFI(4);

    private final int code;

    Operator(int code) {
        this.code = code;
    }

    public int operatorCode() {
        return code;
    }

    /**
     * The operator with this code; unknown codes give {@link #Unknown}.
     */
    public static Operator fromCode(int code) {
        // Linear scan over five constants; a code such as 9 or -1 falls through to Unknown.
        for (Operator operator : values()) {
            if (operator.code == code) {
                return operator;
            }
        }
        return Unknown;
    }

    /**
     * The operator with this name, ignoring case; unknown names give {@link #Unknown}.
     */
    public static Operator fromName(String name) {
        if (name != null) {
            for (Operator operator : values()) {
                // The name is trimmed, so " cmcc " from a config key matches CMCC.
                if (operator.name().equalsIgnoreCase(name.trim())) {
                    return operator;
                }
            }
        }
        return Unknown;
    }
}
