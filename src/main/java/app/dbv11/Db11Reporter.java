package app.dbv11;

import app.db14.LevelReporter;

/**
 * Minimal compiling version for the analytics core (issue 4); the network side (issue 5) completes it.
 * Reader of an old lenovo_reaper.db11 data file (layout not in the source: refuses like LevelReporter).
 */
public class Db11Reporter extends LevelReporter {
}
