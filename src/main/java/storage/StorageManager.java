/*
 * Singleton that boots the SDK's shared services in init and then hands out the event database and
 * task factory. init needs an Android Context and has to run before either getter is used.
 */
package storage;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.db.f.EventDbStorage;

import app.analytics.AnalyticsSdk;
import app.config.ServerConfigStorage;
import app.task.ReaperHttpRequestTask;
import app.task.TaskFactory;
import app.telemetry.NetworkState;
import eventreport.EventReporter;
import eventreport.ReportManager;

/**
 * Wires the SDK's parts once at initialization: settings, server config, network state, the
 * event database and the task factory that hands both to the tasks.
 */
public final class StorageManager {
    private static final StorageManager INSTANCE = new StorageManager();

    private boolean configLoaded;
    private EventDbStorage eventDatabase;
    private TaskFactory taskFactory;

    private StorageManager() {
    }

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each call rebuilds the database handle, report manager and task factory, so both getters
     * return null until the first call. Anything fetched before a later call keeps the old
     * instances.
     */
    public synchronized void init(Context context) {
        AnalyticsSdk.getInstance().initialize(context);
        // Server config is read only on the first init in a process. Later calls keep whatever
        // config is already in memory.
        if (!configLoaded) {
            ServerConfigStorage.getInstance().init(context);
            configLoaded = true;
        }
        NetworkState.refreshNetworkState(context);
        ReaperHttpRequestTask.setAppContext(context);

        eventDatabase = new EventDbStorage(context, null);
        // The database is opened before the factory receives it, so the tasks built from it get an
        // open handle.
        eventDatabase.openDatabase();

        ReportManager reportManager = new ReportManager();
        reportManager.setReporter(new EventReporter());
        taskFactory = new TaskFactory();
        taskFactory.setDatabase(eventDatabase);
        taskFactory.setReporter(reportManager);
    }

    public EventDbStorage getEventDatabase() {
        return eventDatabase;
    }

    public TaskFactory getTaskFactory() {
        return taskFactory;
    }
}
