/*
 * Holds analytics events in memory in a process-wide singleton until a caller flushes them to the
 * database storage, and adds device-info extras to each event as it is added. Callers must call
 * setEventStorage before flush or isDbStorageFull, because both use the storage directly. Every
 * public method synchronizes on the one instance, so they share the list safely. isFull,
 * isOverFlushInterval and isHighLevelEvent let callers decide when to call flush.
 */
package com.lenovo.lps.reaper.sdk.db.storge;

import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.db.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import analytics.AnalysisSdk;

import analytics2.EventParams;

import analytics3.BuildInfo;
import analytics3.DbConfig;
import analytics3.LogHelper;

public class EventCache {
	private EventDbStorage eventStorage;
	private AnalysisSdk localConfig = AnalysisSdk.getInstance();
	private List<Event> events = new ArrayList<Event>();
	
	private static final String TAG = "EventCache";

	/**
	 * Extras merged into every added event; filled only by the constructor and not changed
	 * afterwards.
	 */
	private HashMap<String, String> mPhoneInfoMap = new HashMap<String, String>();

	private EventCache() {
		initPhoneInfo();
	}
	
	/**
	 * Created eagerly when the class loads, so initPhoneInfo reads AnalysisSdk at that moment.
	 */
	private static EventCache eventCache = new EventCache();

	public static EventCache getInstance() {
		return eventCache;
	}
	
	private void addPhoneInfo(Event event) {
		EventParams m = event.getParamMap();
		// An event with no param map gets a new one, so the extras are never dropped.
		if (m == null) {
			m = new EventParams();
			event.setParamMap(m);
		}
		m.putAllExtras(mPhoneInfoMap);
	}
	
	private void initPhoneInfo() {
		String v = AnalysisSdk.getInstance().getTimezone();
		if (!TextUtils.isEmpty(v)) {
			mPhoneInfoMap.put("padSn_sdk", v);
		}

		// The timezone entry is added whenever it is non-empty; the other two values are gathered
		// only when debug is enabled.
		if(BuildInfo.getDebugEnabled()) {
			v = AnalysisSdk.getInstance().getAndroidId();
			if (!TextUtils.isEmpty(v)) {
				mPhoneInfoMap.put("Imsi2_sdk", v);
			}

			v = AnalysisSdk.getInstance().getMacAddress();
			if (!TextUtils.isEmpty(v)) {
				mPhoneInfoMap.put("Imei1_sdk", AnalysisSdk.getInstance().getMacAddress());
			}	
		}
	}
	
	private boolean isEmpty() {
		return events.size() == 0;
	}
	public synchronized void addEvent(Event event) {
		events.add(event);
		addPhoneInfo(event);
	}
	
	public synchronized void clearEventCache() {
		events.clear();
	}

	public synchronized boolean flush() {
		if (isEmpty()) {
			LogHelper.debug(TAG, "event has been flushed!");
			return false;
		}
		// saveEvents can block while it waits for session visits, and this cache's lock is held
		// meanwhile; the list is cleared only after saveEvents returns, so an exception leaves the
		// events cached.
		eventStorage.saveEvents(events);
		events.clear();
		return true;
	}

	public synchronized boolean isDbStorageFull() {
			return eventStorage.countEvent() >= AnalysisSdk.getInstance().getDbStorageNum();
	}

	public synchronized boolean isFull() {
		// True once the list reaches the configured size, e.g. a size of 50 with 50 events held.
		return localConfig.getEventCacheSize() <= events.size();
	}

	public synchronized boolean isHighLevelEvent(Event event) {
		return event.getPriority().ordinal() == DbConfig.SessionState.Level.LV0.ordinal();
	}

	public synchronized boolean isOverFlushInterval() {
		// Example: an interval of 60000 ms, a last flush at 100000 and a current time of 160000
		// give 60000 <= 60000, so this is true.
		return AnalysisSdk.getInstance().getFlushInterval() <= System.currentTimeMillis()
				- AnalysisSdk.getInstance().getFlushTime();
	}

	public synchronized void setEventStorage(EventDbStorage eventStorage) {
		this.eventStorage = eventStorage;
	}

	public synchronized void setPreEventFlushTime() {
		AnalysisSdk.getInstance().markFlushTime();
	}
}
