package app.dbv11;

import app.db14.LevelReporter;

/**
 * Reader of an old lenovo_reaper.db11 data file (layout not known: refuses like LevelReporter).
 */
public class Db11Reporter extends LevelReporter {
}
