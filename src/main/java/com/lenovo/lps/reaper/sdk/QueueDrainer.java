/*
 * Runnable that, when run, calls initSession on the database field of the Tracker it was given.
 */
package com.lenovo.lps.reaper.sdk;

class QueueDrainer implements Runnable {
    final Tracker core;

    QueueDrainer(Tracker core) {
        this.core = core;
    }

    @Override
    public void run() {
        core.database.initSession();
    }
}
