/*
 * Mirrors DbConfig's session default level, which is LV1's ordinal, 1.
 */
package analytics3;

public class LevelConfig {
    public static final int defaultLevel = DbConfig.SessionState.defaultLevel;
}
