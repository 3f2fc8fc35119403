/*
 * Stores events, analysis records and one session row through greenDAO DAOs on a database opened
 * by initialize, which must run before any other data method. saveEvents stamps each event with
 * the current session's values, a random value, network state and app info, then inserts or
 * replaces the whole batch in one transaction. Stamping waits until addSessionVisits has loaded or
 * created the session, or until six one-second waits have passed; the volatile
 * sessionVisitsUpdated flag coordinates the two. resetSessionVisits clears that flag, so the next
 * save waits again. Fetch methods return at most 300 rows, and count methods close their lazy
 * lists.
 */
package com.lenovo.lps.reaper.sdk.db.storge;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.lps.reaper.sdk.db.Analysis;
import com.lenovo.lps.reaper.sdk.db.AnalysisDao;
import com.lenovo.lps.reaper.sdk.db.DaoMaster;
import com.lenovo.lps.reaper.sdk.db.DaoSession;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.EventDao;
import com.lenovo.lps.reaper.sdk.db.Session;
import com.lenovo.lps.reaper.sdk.db.SessionDao;

import java.security.SecureRandom;
import java.util.List;

import org.greenrobot.greendao.query.LazyList;

import analytics.AnalysisSdk;

import app.telemetry.NetworkState;

import analytics3.DbConfig;
import analytics3.LogHelper;

public class EventDbStorage {
	private static final String TAG = "EventDbStorage";
	/**
	 * Number of one-second polls saveEvent makes before it stops waiting for addSessionVisits.
	 */
	private static final int MAX_TIME_THRESHOLD = 6;
	private CustomPathDatabaseContext mContext;
	private SQLiteDatabase mDb;
	private DaoMaster mEventDaoMaster;
	private Session mSession;

	private DaoSession mEventDaoSession;
	private EventDao mEventDao;
	private SessionDao mSessionDao;
	private AnalysisDao mAnalysisDao;
	/**
	 * Volatile because saveEvent polls it in a loop while addSessionVisits may set it from another
	 * thread.
	 */
	private volatile boolean sessionVisitsUpdated;
	private int timeCounter = 0;
	private SecureRandom random = new SecureRandom(String.valueOf(System
			.currentTimeMillis()).getBytes());

	public EventDbStorage(Context context) {
		this(context, null);
	}

	public EventDbStorage(Context context, String dbName) {
		mContext = new CustomPathDatabaseContext(context);
		// The single-argument constructor passes a null dbName here.
		mContext.setNewDbFilepath(dbName);
	}

	public int countEvent(DbConfig.SessionState.Level level) {
    LazyList<Event> list = null;
    int ret;
    // A LazyList holds an open cursor; the finally block closes it even if size() throws, and ret
    // is returned only when the try completes.
    try {
      list = mEventDao.queryBuilder()
              .where(EventDao.Properties.Prio.eq(level.ordinal()))
              .listLazy();
      ret = list.size();
    } finally {
      if (list != null && ! list.isClosed())
        list.close();
    }
    return ret;
	}

	public int countEvent() {
    LazyList<Event> list = null;
    int ret;
    try {
      list = mEventDao.queryBuilder().listLazy();
      ret = list.size();
    } finally {
      if (list != null && ! list.isClosed())
        list.close();
    }
    return ret;
	}

	public void deleteEvents(Event[] events) {
		mEventDao.deleteInTx(events);
	}

	public void deleteEvents(List<Event> events) {
		mEventDao.deleteInTx(events);
	}
	public Event[] fetchEvents() {
		// Returns at most 300 events, copied into an array before the list is cleared.
		List<Event> events = mEventDao.queryBuilder().limit(300).list();
		Event[] arrayEvents = new Event[events.size()];
		events.toArray(arrayEvents);
		events.clear();
		return arrayEvents;
	}
	public Event[] fetchEvents(DbConfig.SessionState.Level level) {
		List<Event> events = mEventDao.queryBuilder().where(
				EventDao.Properties.Prio.eq(level.ordinal())).limit(300).list();
		Event[] arrayEvents = new Event[events.size()];
		events.toArray(arrayEvents);
		events.clear();
		return arrayEvents;
	}
	
	public void initialize() {
		// Every DAO field stays null until this runs, so the other methods fail if they are called
		// first.
		mDb = new DaoMaster.DevOpenHelper(mContext, DbConfig.getDbName(),
				null).getWritableDatabase();
		mEventDaoMaster = new DaoMaster(mDb);
		mEventDaoSession = mEventDaoMaster.newSession();
		mEventDao = mEventDaoSession.getEventDao();
		mSessionDao = mEventDaoSession.getSessionDao();
		mAnalysisDao = mEventDaoSession.getAnalysisDao();
	}

    /**
     * 删除所有表的数据
     */
    public void deleteAllTableDatas()
    {
        mEventDao.deleteAll();
        mSessionDao.deleteAll();
        mAnalysisDao.deleteAll();
    }
	

	public void resetSessionVisits() {
		sessionVisitsUpdated = false;
	}

	public void saveEvents(List<Event> events) {
    // Each event is stamped first so the single transactional write stores the session and app
    // fields.
    for (Event event : events) {
      saveEvent(event, false);
    }
    mEventDao.insertOrReplaceInTx(events);
	}

	private void saveEvent(Event event, boolean insert) {
		// Example: with timeCounter at 0 and the flag never set, six sleeps raise the counter to
		// 6, which reaches MAX_TIME_THRESHOLD, so the loop exits.
		while (!sessionVisitsUpdated) {
			try {
				LogHelper.info(TAG, "waiting for session visits update.");
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				LogHelper.error(TAG,
						"InterruptedException when waiting for session visits update.");
				// An interrupt restarts the count, so the wait can run longer than six polls.
				timeCounter = 0;
			}
			// addSessionVisits is synchronized on this same object, so the counter update and flag
			// check cannot interleave with it.
			synchronized (this) {
				timeCounter++;
				if (timeCounter >= MAX_TIME_THRESHOLD) {
					timeCounter = 0;
					// a session loaded by addSessionVisits meanwhile is kept
					if (!sessionVisitsUpdated) {
						sessionVisitsUpdated = true;
						// With no session loaded, events are stamped with the default values of an
						// empty Session.
						mSession = new Session();
					}
					break;
				}
			}
		}
		try {
			// nextInt(Integer.MAX_VALUE) yields 0 through Integer.MAX_VALUE - 1.
			event.setRandomVal(random.nextInt(Integer.MAX_VALUE));
			event.setSessionId(mSession.getSessionId());
			event.setSessionTimeCur(mSession.getCurrentView());
			event.setSessionTimeFirst(mSession.getFirstView());
			event.setSessionTimePre(mSession.getPreviousView());
			event.setVisits(mSession.getVisits());
			event.setNetSubType(NetworkState.getNetworkSubtype());
			event.setNetworkStatus(NetworkState.getNetworkState());
			event.setAppChannel(AnalysisSdk.getInstance().getChannel());
			event.setAppVersionCode(AnalysisSdk.getInstance().getVersionCode());
			event.setAppVersionName(AnalysisSdk.getInstance().getVersionName());
		} catch (Exception e) {
			LogHelper.exception(TAG, e.getMessage(), e);
		}
	}

	public synchronized void addSessionVisits() {
    LazyList<Session> sessions = null;
    try {

      // Only the first row of the session table is used.
      sessions = mSessionDao.queryBuilder().listLazy();
      Session s;
      long curTime = System.currentTimeMillis();
      if (sessions.size() <= 0) {
        s = new Session();
        s.setId(System.currentTimeMillis());
        // Masking with Integer.MAX_VALUE clears the sign bit, so the session id is never negative.
        s.setSessionId(new SecureRandom().nextInt() & Integer.MAX_VALUE);
        s.setFirstView(curTime);
        s.setPreviousView(curTime);
        s.setCurrentView(curTime);
        s.setVisits(1);
        // 插入的 API
        mSessionDao.insertOrReplace(s);
      } else {
        s = sessions.get(0);
        // Example: a stored session with currentView 1000 and visits 3, called at time 5000,
        // becomes previousView 1000, currentView 5000 and visits 4.
        s.setPreviousView(s.getCurrentView());
        s.setCurrentView(curTime);
        s.setVisits(s.getVisits() + 1);
        // 更新的 API
        mSessionDao.update(s);
      }
      mSession = s;
    } catch (Exception e) {
      LogHelper.exception(TAG, e.getMessage(), e);
    } finally {
      // The flag is set even when the query or write fails, so waiting saveEvent calls go on;
      // mSession then falls back to an empty Session if no row was loaded.
      sessionVisitsUpdated = true;
      if (sessions != null && ! sessions.isClosed())
        sessions.close();

      if (mSession == null)
        mSession = new Session();
    }
	}
	
	public AnalysisDao getAnalysisDao() {
		return mAnalysisDao;
	}
	
	public Analysis[] fetchAnalysis() {
		// Capped at 300 rows, like fetchEvents.
		List<Analysis> events = mAnalysisDao.queryBuilder().limit(300).list();
		Analysis[] arrayEvents = new Analysis[events.size()];
		events.toArray(arrayEvents);
		events.clear();
		return arrayEvents;
	}
	
	public int countAnalysis() {
    LazyList<Analysis> list = null;
    int ret;
    try {
      list = mAnalysisDao.queryBuilder().listLazy();
      ret = list.size();
    } finally {
      if (list != null && ! list.isClosed())
        list.close();
    }
    return ret;
	}
	
	public void deleteAnalysis(
			Analysis[] events) {
		mAnalysisDao.deleteInTx(events);
	}
	
}
