/*
 * Buffers analytics events in memory in one shared instance before they are written to the
 * database. addEvent attaches a fixed set of common parameters to each event. shouldFlushByCount,
 * isTimeToFlush and isHighestPriority report the conditions for flushing, and flush hands the
 * whole buffer to EventDbStorage and then empties it. setStorage must run before flush or
 * isStorageFull, because both dereference the storage. Every method locks the instance, so
 * buffering and flushing never interleave.
 */
package com.lenovo.lps.reaper.sdk.db.f;

import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.db.Event;

import app.analytics.AnalyticsSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import analytics2.EventParams;

import analytics3.BuildInfo;
import analytics3.LogHelper;
import analytics3.DbConfig.SessionState.Level;

public class EventCache {
    /**
     * Created eagerly when the class loads, so initCommonParams reads the AnalyticsSdk values only
     * at that moment.
     */
    private static EventCache instance = new EventCache();
    private HashMap<String, String> commonParams = new HashMap();
    private List<Event> events = new ArrayList();
    private EventDbStorage storage;
    private AnalyticsSdk settings = AnalyticsSdk.getInstance();

    private EventCache() {
        initCommonParams();
    }

    public static EventCache getInstance() {
        return instance;
    }

    private void initCommonParams() {
        String padSn = AnalyticsSdk.getInstance().getTimezone();
        if (!TextUtils.isEmpty(padSn)) {
            this.commonParams.put("padSn_sdk", padSn);
        }
        if (BuildInfo.getDebugEnabled()) {
            String imsi2 = AnalyticsSdk.getInstance().getAndroidId();
            if (!TextUtils.isEmpty(imsi2)) {
                this.commonParams.put("Imsi2_sdk", imsi2);
            }
            if (!TextUtils.isEmpty(AnalyticsSdk.getInstance().getMacAddress())) {
                this.commonParams.put("Imei1_sdk", AnalyticsSdk.getInstance().getMacAddress());
            }
        }
    }

    public synchronized void clearEvents() {
        this.events.clear();
    }

    public synchronized void addEvent(Event event) {
        this.events.add(event);
        if (event.getParamMap() == null) {
            event.setParamMap(new EventParams());
        }
        // Common params are merged into the event's own map after the event is queued. A null map
        // is replaced first so the merge cannot fail.
        event.getParamMap().putAllExtras(this.commonParams);
    }

    public synchronized void setStorage(EventDbStorage storage) {
        this.storage = storage;
    }

    public synchronized boolean flush() {
        if (this.events.size() == 0) {
            LogHelper.debug("EventCache", "event has been flushed!");
            return false;
        }
        // The buffer is cleared only after insertEvents returns. That call can wait several
        // seconds for the session, and this lock is held the whole time.
        this.storage.insertEvents(this.events);
        this.events.clear();
        return true;
    }

    public synchronized boolean isHighestPriority(Event event) {
        return event.getPriority().ordinal() == Level.LV0.ordinal();
    }

    public synchronized boolean isStorageFull() {
        return this.storage.countEvents() >= AnalyticsSdk.getInstance().getDbStorageNum();
    }

    public synchronized boolean shouldFlushByCount() {
        // True once the buffer reaches the configured size; for example, a size of 50 with 50 or
        // more events queued.
        return this.settings.getEventCacheSize() <= this.events.size();
    }

    public synchronized boolean isTimeToFlush() {
        // Compares the time elapsed since the last markFlushTime with the interval. With flush
        // time 1000, now 62000 and interval 60000, the elapsed 61000 is at least 60000, so the
        // result is true.
        return AnalyticsSdk.getInstance().getFlushInterval() <= System.currentTimeMillis() - AnalyticsSdk.getInstance().getFlushTime();
    }

    public synchronized void resetFlushTimer() {
        AnalyticsSdk.getInstance().markFlushTime();
    }
}
