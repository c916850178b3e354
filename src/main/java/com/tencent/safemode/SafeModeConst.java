/*
 * Holds safe-mode constants: two enums and a group of display bit flags.
 */
package com.tencent.safemode;

public final class SafeModeConst {
    public enum SafeModeScene {
        START_CRASH_JAVA,
        START_CRASH_NATIVE,
        LOGIN_FAIL,
        UID_NOT_MATCH,
        NORMAL_CRASH,
        DB_FAIL,
        UNKNOWN,
        ;
    }

    public enum CrashType {
        JAVA_CRASH,
        NATIVE_CRASH
    }

    public static final class DisplayBit {
        /**
         * Each flag sits in its own bit (1, 2, 4), so flags OR together into one mask without
         * overlap; all three together make 7.
         */
        public static final int AUTO_REPAIR = 1;
        public static final int ONE_KEY_RECOVERY = 1 << 1;
        public static final int UPDATE_URL = 1 << 2;
        // all
        public static final int ALL_OP = (AUTO_REPAIR | ONE_KEY_RECOVERY | UPDATE_URL);
    }
}
