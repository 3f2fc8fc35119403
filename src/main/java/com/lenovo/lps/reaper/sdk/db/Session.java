package com.lenovo.lps.reaper.sdk.db;

/**
 * The one session row: its random id, the first, previous and current view times (ms) and the
 * visit count. A bare new Session() stands for "no session yet" and reads as zeros.
 */
public class Session {
    private Long id;
    private int sessionId;
    private long firstView;
    private long previousView;
    private long currentView;
    private int visits;

    public Session() {
    }

    public Session(Long id, int sessionId, long firstView, long previousView, long currentView, int visits) {
        this.id = id;
        this.sessionId = sessionId;
        this.firstView = firstView;
        this.previousView = previousView;
        this.currentView = currentView;
        this.visits = visits;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public long getFirstView() {
        return firstView;
    }

    public void setFirstView(long firstView) {
        this.firstView = firstView;
    }

    public long getPreviousView() {
        return previousView;
    }

    public void setPreviousView(long previousView) {
        this.previousView = previousView;
    }

    public long getCurrentView() {
        return currentView;
    }

    public void setCurrentView(long currentView) {
        this.currentView = currentView;
    }

    public int getVisits() {
        return visits;
    }

    public void setVisits(int visits) {
        this.visits = visits;
    }
}
