/*
 * Uncaught-exception handler that records the throwable through Tracker.trackThrowable with 0,
 * then hands the same thread and throwable to the previously installed handler.
 */
package com.lenovo.lps.reaper.sdk;

class ChainedExceptionHandler implements Thread.UncaughtExceptionHandler {
    final Tracker core;
    final Thread.UncaughtExceptionHandler previousHandler;

    ChainedExceptionHandler(Tracker core,
            Thread.UncaughtExceptionHandler previousHandler) {
        this.core = core;
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        core.trackThrowable(exception, 0);
        previousHandler.uncaughtException(thread, exception);
    }
}
