/*
 * Builds the greenDAO master for schema version 14 and registers the three generated DAOs. Their
 * per-table configs are handed to each ReaperDaoSession that newSession creates.
 */
package com.lenovo.lps.reaper.sdk.db;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class ReaperDaoMaster extends AbstractDaoMaster {

    public ReaperDaoMaster(Database db) {
        // This version number must equal the one ReaperDatabaseHelper passes, since that helper
        // rebuilds every table on upgrade.
        super(db, 14);
        registerDaoClass(AnalysisDao.class);
        registerDaoClass(EventDao.class);
        registerDaoClass(SessionDao.class);
    }

    @Override
    public ReaperDaoSession newSession() {
        // The no-argument form uses a session-scoped identity cache, so loading the same row twice
        // within one session returns the same object.
        return new ReaperDaoSession(this.db, IdentityScopeType.Session, this.daoConfigMap);
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return new ReaperDaoSession(this.db, type, this.daoConfigMap);
    }
}
