/*
 * Holds one DAO per table for a single greenDAO session. Each DAO config is cloned from the
 * master's shared map and given its own identity scope of the requested type, so entity caches are
 * not shared between sessions. The DAOs are then registered by entity class so that the session's
 * generic insert, update and load calls can find them.
 */
package com.lenovo.lps.reaper.sdk.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class ReaperDaoSession extends AbstractDaoSession {
    private final DaoConfig analysisConfig;
    private final AnalysisDao analysisDao;
    private final DaoConfig eventConfig;
    private final EventDao eventDao;
    private final DaoConfig sessionConfig;
    private final SessionDao sessionDao;

    public ReaperDaoSession(Database db, IdentityScopeType type, Map daoConfigMap) {
        super(db);
        // daoConfigMap must hold an entry for each of the three DAO classes, as ReaperDaoMaster
        // registers them. A missing entry makes this clone throw NullPointerException.
        this.analysisConfig = ((DaoConfig) daoConfigMap.get(AnalysisDao.class)).clone();
        this.analysisConfig.initIdentityScope(type);
        this.eventConfig = ((DaoConfig) daoConfigMap.get(EventDao.class)).clone();
        this.eventConfig.initIdentityScope(type);
        this.sessionConfig = ((DaoConfig) daoConfigMap.get(SessionDao.class)).clone();
        this.sessionConfig.initIdentityScope(type);
        this.analysisDao = new AnalysisDao(this.analysisConfig, this);
        this.eventDao = new EventDao(this.eventConfig, this);
        this.sessionDao = new SessionDao(this.sessionConfig, this);
        registerDao(Analysis.class, this.analysisDao);
        registerDao(Event.class, this.eventDao);
        registerDao(Session.class, this.sessionDao);
    }

    public AnalysisDao getAnalysisDao() {
        return this.analysisDao;
    }

    public EventDao getEventDao() {
        return this.eventDao;
    }

    public SessionDao getSessionDao() {
        return this.sessionDao;
    }
}
