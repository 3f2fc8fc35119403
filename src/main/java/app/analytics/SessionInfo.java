/*
 * Holds the current session id and key as set by the host. Both stay null until setSessionIds
 * runs, which stores null arguments as empty strings.
 */
package app.analytics;

public class SessionInfo {
    public String sessionId;
    public String sessionKey;

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void reset() {
    }

    public void setSessionIds(String id, String key) {
        if(id==null) {
            sessionId = "";
        }else {
            sessionId = id;
        }

        if(key==null) {
            sessionKey = "";
        }else {
            sessionKey = key;
        }
    }
}
