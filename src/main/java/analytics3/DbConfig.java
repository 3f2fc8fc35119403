/*
 * Holds database settings: the per-tier batch factors that RetryPolicy reads, a two-value session
 * level whose default is LV1, and a database file name chosen by the SDK's brand flag.
 */
package analytics3;

import app.analytics.AnalyticsSdk;

public final class DbConfig {
    public static class BatchLimits {
        public static final int[] sizeFactors = {
            1,
            1,
            2,
            2
        };

        public static final int[] countFactors = {
            1,
            2,
            4,
            6
        };
    }

    public static class SessionState {
        public enum Level {
            LV0,
            LV1;
        }

        /**
         * LV1's ordinal, so the default is 1.
         */
        public static final int defaultLevel = DbConfig.SessionState.Level.LV1.ordinal();
    }

    public static String getDbName() {
        return AnalyticsSdk.getInstance().isAlternateBrand() ? "altvendor_reaper.db" : "vendor_reaper.db";
    }
}
