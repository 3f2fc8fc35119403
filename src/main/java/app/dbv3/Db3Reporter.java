package app.dbv3;

import app.dbv6.Db6Reporter;

/**
 * Reader of an old lenovo_reaper.db3 data file (layout not known: refuses like Db6Reporter).
 */
public class Db3Reporter extends Db6Reporter {
}
