/*
 * Stores analytics events, analyses and a single visit session in SQLite through greenDAO. The
 * constructor only sets up where the database lives; openDatabase must run before any other method
 * to create the DAOs, and initSession then loads or creates the session row. insertEvents stamps
 * each event with session, network and app data before writing the batch, waiting briefly for
 * initSession to finish. resetSessionReady makes the next batch wait for a fresh initSession. The
 * load methods fetch at most 300 rows, which deleteEvents and deleteAnalyses can then remove.
 */
package com.lenovo.lps.reaper.sdk.db.f;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.db.Analysis;
import com.lenovo.lps.reaper.sdk.db.AnalysisDao;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.EventDao;
import com.lenovo.lps.reaper.sdk.db.ReaperDaoMaster;
import com.lenovo.lps.reaper.sdk.db.ReaperDaoSession;
import com.lenovo.lps.reaper.sdk.db.ReaperDatabaseHelper;
import com.lenovo.lps.reaper.sdk.db.Session;
import com.lenovo.lps.reaper.sdk.db.SessionDao;

import app.telemetry.NetworkState;

import app.analytics.AnalyticsSdk;

import java.security.SecureRandom;
import java.util.List;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.query.LazyList;

import analytics3.LogHelper;
import analytics3.DbConfig.SessionState.Level;

public class EventDbStorage {
    private AnalysisDao analysisDao;
    private SQLiteDatabase database;
    private SdCardContextWrapper dbContext;
    private ReaperDaoMaster daoMaster;
    private ReaperDaoSession daoSession;
    private EventDao eventDao;
    private SessionDao sessionDao;
    /**
     * Set by initSession or by the insertEvents timeout, and read without the lock by the wait
     * loop in insertEvents, hence volatile.
     */
    private volatile boolean sessionReady;
    /**
     * Seeded from the current time's decimal digits; it supplies the random value stamped on each
     * event.
     */
    private SecureRandom random = new SecureRandom(String.valueOf(System.currentTimeMillis()).getBytes());
    /**
     * Counts one-second waits in insertEvents and is shared across calls; reaching 6 ends the
     * wait.
     */
    private int retryCount = 0;
    /**
     * Its fields are copied into every event, and it is non-null once initSession has finished.
     */
    private Session session;

    /**
     * Treats the first session row as the only one. Each call records a new visit by moving
     * currentView into previousView, stamping now as currentView and adding one to visits. For
     * example, visits 3 with currentView 500 becomes visits 4, previousView 500, currentView now.
     */
    public synchronized void initSession() {
        LazyList<Session> queryBuilderList = null;
        Session session;
        try {
            queryBuilderList = this.sessionDao.queryBuilder().listLazy();
            long now = System.currentTimeMillis();
            if (queryBuilderList.size() > 0) {
                session = queryBuilderList.get(0);
                session.setPreviousView(session.getCurrentView());
                session.setCurrentView(now);
                session.setVisits(session.getVisits() + 1);
                this.sessionDao.update(session);
            } else {
                session = new Session();
                session.setId(System.currentTimeMillis());
                // Masking with Integer.MAX_VALUE clears the sign bit, so the session id is never
                // negative.
                session.setSessionId(new SecureRandom().nextInt() & Integer.MAX_VALUE);
                session.setFirstView(now);
                session.setPreviousView(now);
                session.setCurrentView(now);
                session.setVisits(1);
                this.sessionDao.insertOrReplace(session);
            }
            this.session = session;
        } catch (Exception e) {
            // A failure is only logged. The finally block still sets sessionReady, and it
            // substitutes an empty Session only if no session was held before.
            LogHelper.error("EventDbStorage", e.getMessage(), e);
        } finally {
            // Always release waiting writers, even when the session could not be loaded.
            this.sessionReady = true;
            // The lazy list keeps a database cursor open until it is closed.
            if (!(queryBuilderList == null || queryBuilderList.isClosed())) {
                queryBuilderList.close();
            }
            if (this.session == null) {
                this.session = new Session();
            }
        }
    }

    public EventDbStorage(Context context, String customPath) {
        this.dbContext = new SdCardContextWrapper(context);
        this.dbContext.setCustomPath(customPath);
    }

    public void openDatabase() {
        // The file name is chosen by an AnalyticsSdk flag; dbContext decides the directory the
        // file lives in.
        ReaperDatabaseHelper helper = new ReaperDatabaseHelper(this.dbContext, AnalyticsSdk.getInstance().isZuk() ? "brand_reaper.db" : "vendor_reaper.db", null);
        this.database = helper.getWritableDatabase();
        this.daoMaster = new ReaperDaoMaster(new StandardDatabase(this.database));
        this.daoSession = this.daoMaster.newSession();
        this.eventDao = this.daoSession.getEventDao();
        this.sessionDao = this.daoSession.getSessionDao();
        this.analysisDao = this.daoSession.getAnalysisDao();
    }

    /**
     * Every event gets fresh random, session, network and app fields. If a setter throws, the
     * error is logged and the event is still written with whatever fields were already set. The
     * whole list is then written in one transaction, replacing rows that share a key.
     */
    public void insertEvents(List<Event> events) {
        for (Event event : events) {
            // Wait a few seconds for initSession; then go on with an empty session.
            while (!this.sessionReady) {
                try {
                    LogHelper.info("EventDbStorage", "waiting for session visits update.");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.e("EventDbStorage", "InterruptedException when waiting for session visits update.");
                    this.retryCount = 0;
                }
                // Each sleep adds one to the shared counter under the lock. At 6, roughly six
                // seconds, the counter resets and the loop ends. An interrupted sleep resets the
                // counter to 0 before this step, so the waiting starts over.
                synchronized (this) {
                    this.retryCount++;
                    if (this.retryCount >= 6) {
                        this.retryCount = 0;
                        // A session that initSession loaded meanwhile is kept.
                        if (!this.sessionReady) {
                            this.sessionReady = true;
                            this.session = new Session();
                        }
                        break;
                    }
                }
            }
            try {
                // nextInt(Integer.MAX_VALUE) yields a value from 0 to Integer.MAX_VALUE - 1.
                event.setRandomVal(Integer.valueOf(this.random.nextInt(Integer.MAX_VALUE)));
                event.setSessionId(this.session.getSessionId());
                event.setSessionTimeCur(this.session.getCurrentView());
                event.setSessionTimeFirst(this.session.getFirstView());
                event.setSessionTimePre(this.session.getPreviousView());
                event.setVisits(this.session.getVisits());
                event.setNetSubType(NetworkState.getNetworkSubtype());
                event.setNetworkStatus(NetworkState.getNetworkState());
                event.setAppChannel(AnalyticsSdk.getInstance().getChannel());
                event.setAppVersionCode(AnalyticsSdk.getInstance().getVersionCode());
                event.setAppVersionName(AnalyticsSdk.getInstance().getVersionName());
            } catch (Exception exception) {
                LogHelper.error("EventDbStorage", exception.getMessage(), exception);
            }
        }
        this.eventDao.insertOrReplaceInTx(events);
    }

    /**
     * After this call, the next insertEvents blocks until initSession runs again or its six-second
     * wait runs out.
     */
    public void resetSessionReady() {
        this.sessionReady = false;
    }

    /**
     * Empties the three tables one after another without a transaction, so a failure partway
     * through leaves the later tables untouched.
     */
    public void clearAll() {
        this.eventDao.deleteAll();
        this.sessionDao.deleteAll();
        this.analysisDao.deleteAll();
    }

    /**
     * Counts all event rows by opening a lazy query and reading its size. The list is closed on
     * both the normal path and the error path before the result or the exception leaves.
     */
    public int countEvents() {
        LazyList<Event> list = null;
        try {
            list = this.eventDao.queryBuilder().listLazy();
            int size = list.size();
            if (list != null && !list.isClosed()) {
                list.close();
            }
            return size;
        } catch (Throwable th) {
            if (list != null && !list.isClosed()) {
                list.close();
            }
            throw th;
        }
    }

    /**
     * Same closing pattern as countEvents, applied to the analysis table.
     */
    public int countAnalyses() {
        LazyList<Analysis> list = null;
        try {
            list = this.analysisDao.queryBuilder().listLazy();
            int size = list.size();
            if (list != null && !list.isClosed()) {
                list.close();
            }
            return size;
        } catch (Throwable th) {
            if (list != null && !list.isClosed()) {
                list.close();
            }
            throw th;
        }
    }

    public int countEventsByPriority(Level priority) {
        LazyList<Event> list = null;
        try {
            // Compares the stored priority with priority.ordinal(). This matches what
            // PriorityConverter writes only while LV0's ordinal is 0 and LV1's is 1.
            list = this.eventDao.queryBuilder().where(EventDao.Properties.Prio.eq(Integer.valueOf(priority.ordinal()))).listLazy();
            int size = list.size();
            if (list != null && !list.isClosed()) {
                list.close();
            }
            return size;
        } catch (Throwable th) {
            if (list != null && !list.isClosed()) {
                list.close();
            }
            throw th;
        }
    }

    public AnalysisDao getAnalysisDao() {
        return this.analysisDao;
    }

    public Event[] loadEventsByPriority(Level priority) {
        // Returns at most 300 events of the given priority, and an empty array when none match.
        // Clearing the list afterwards leaves the array's own references intact.
        List<Event> list = this.eventDao.queryBuilder().where(EventDao.Properties.Prio.eq(Integer.valueOf(priority.ordinal()))).limit(300).list();
        Event[] events = new Event[list.size()];
        list.toArray(events);
        list.clear();
        return events;
    }

    public Event[] loadEvents() {
        // Same 300-row cap with no filter, so reaching further rows needs another load after these
        // are deleted.
        List<Event> list = this.eventDao.queryBuilder().limit(300).list();
        Event[] events = new Event[list.size()];
        list.toArray(events);
        list.clear();
        return events;
    }

    public Analysis[] loadAnalyses() {
        List<Analysis> list = this.analysisDao.queryBuilder().limit(300).list();
        Analysis[] analyses = new Analysis[list.size()];
        list.toArray(analyses);
        list.clear();
        return analyses;
    }

    public void deleteEvents(Event[] events) {
        // Removes rows by key in one transaction, so passing back an array from loadEvents deletes
        // exactly those rows.
        this.eventDao.deleteInTx(events);
    }

    public void deleteAnalyses(Analysis[] analyses) {
        this.analysisDao.deleteInTx(analyses);
    }
}
