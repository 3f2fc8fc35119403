/*
 * Groups the DAOs for Analysis, Event and Session over one Database. The constructor copies each
 * DAO's config from the master's map, applies the requested identity scope to the copies, then
 * builds the DAOs and registers each under its entity class so that generic session calls reach
 * them. clear empties the entity caches held by the three configs.
 */
package com.lenovo.lps.reaper.sdk.db;

import java.util.Map;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;

import org.greenrobot.greendao.database.Database;

public class DaoSession extends AbstractDaoSession {

    private final AnalysisDao analysisDao;
    private final EventDao eventDao;
    private final SessionDao sessionDao;

    private final DaoConfig analysisDaoConfig;
    private final DaoConfig eventDaoConfig;
    private final DaoConfig sessionDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so the identity scope and cache set here belong to this session only; the map
        // shared through DaoMaster stays as it was for other sessions.
        analysisDaoConfig = daoConfigMap.get(AnalysisDao.class).clone();
        analysisDaoConfig.setIdentityScopeType(type);

        eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
        eventDaoConfig.setIdentityScopeType(type);

        sessionDaoConfig = daoConfigMap.get(SessionDao.class).clone();
        sessionDaoConfig.setIdentityScopeType(type);

        // Built after their configs so each DAO receives its scoped config plus a reference back
        // to this session.
        analysisDao = new AnalysisDao(analysisDaoConfig, this);
        eventDao = new EventDao(eventDaoConfig, this);
        sessionDao = new SessionDao(sessionDaoConfig, this);

        // Maps each entity class to its DAO, letting AbstractDaoSession methods such as insert or
        // load pick the DAO from an entity's class.
        registerDao(Analysis.class, analysisDao);
        registerDao(Event.class, eventDao);
        registerDao(Session.class, sessionDao);
    }
    
    public void clear() {
        // Only drops cached entities, so later loads read from the database again; table rows are
        // untouched.
        analysisDaoConfig.clear();
        eventDaoConfig.clear();
        sessionDaoConfig.clear();
    }

    public AnalysisDao getAnalysisDao() {
        return analysisDao;
    }

    public EventDao getEventDao() {
        return eventDao;
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

}
