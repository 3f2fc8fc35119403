package app.dbv3;

import app.dbv6.Db6Reporter;

/**
 * Minimal compiling version for the analytics core (issue 4); the network side (issue 5) completes it.
 * Reader of an old lenovo_reaper.db3 data file (layout not in the source: refuses like Db6Reporter).
 */
public class Db3Reporter extends Db6Reporter {
}
