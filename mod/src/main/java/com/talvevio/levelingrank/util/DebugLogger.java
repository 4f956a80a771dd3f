/*
 * Prints a prefixed message to standard output only while the debug-logs config option is enabled.
 */
package com.talvevio.levelingrank.util;

import com.talvevio.levelingrank.config.LevelingRankConfig;

public class DebugLogger {
    public static void log(String message) {
        if (LevelingRankConfig.ENABLE_DEBUG_LOGS.get()) {
            System.out.println("[LevelingRank][DEBUG] " + message);
        }
    }
}
