/*
 * Maps Session objects to a six-column "Session" table through greenDAO's AbstractDao, using the
 * nullable Long id as the key. createTable and dropTable manage the schema. bindValues writes an
 * entity into an insert or update statement, and readKey and readEntity turn a cursor row back
 * into one; all of them use the column positions fixed in Properties. After an insert, greenDAO
 * calls updateKeyAfterInsert so the object learns the row id SQLite chose.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Stores Session rows keyed by the creation time. Column order as in createTable.
 */
public class SessionDao extends AbstractDao<Session, Long> {

    public static final String TABLENAME = "Session";

    /**
     * Each Property's first argument is its column index. bindValues binds at index + 1 and
     * readEntity reads at offset + index, so reordering a column means changing those methods and
     * createTable together.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property SessionId = new Property(1, int.class, "sessionId", false, "SESSION_ID");
        public final static Property FirstView = new Property(2, long.class, "firstView", false, "FIRST_VIEW");
        public final static Property PreviousView = new Property(3, long.class, "previousView", false, "PREVIOUS_VIEW");
        public final static Property CurrentView = new Property(4, long.class, "currentView", false, "CURRENT_VIEW");
        public final static Property Visits = new Property(5, int.class, "visits", false, "VISITS");
    }

    public SessionDao(DaoConfig config) {
        super(config);
    }

    public SessionDao(DaoConfig config, ReaperDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "Session" (...), so
        // running it against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"Session\" (" +
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SESSION_ID\" INTEGER NOT NULL ," + // 1: sessionId
                "\"FIRST_VIEW\" INTEGER NOT NULL ," + // 2: firstView
                "\"PREVIOUS_VIEW\" INTEGER NOT NULL ," + // 3: previousView
                "\"CURRENT_VIEW\" INTEGER NOT NULL ," + // 4: currentView
                "\"VISITS\" INTEGER NOT NULL );"); // 5: visits
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Session\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Session entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Session entity) {
        // Bindings are cleared first because greenDAO reuses statements. Without this, a Session
        // with a null id would insert the previous entity's id at position 1.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves position 1 unbound, so NULL goes into the INTEGER PRIMARY KEY column
        // and SQLite assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSessionId());
        stmt.bindLong(3, entity.getFirstView());
        stmt.bindLong(4, entity.getPreviousView());
        stmt.bindLong(5, entity.getCurrentView());
        stmt.bindLong(6, entity.getVisits());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 holds the key, and a NULL there gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Session readEntity(Cursor cursor, int offset) {
        // The other five columns are NOT NULL in the schema, so they are read as primitives
        // without null checks.
        return new Session(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // sessionId
            cursor.getLong(offset + 2), // firstView
            cursor.getLong(offset + 3), // previousView
            cursor.getLong(offset + 4), // currentView
            cursor.getInt(offset + 5) // visits
        );
    }

    @Override
    public void readEntity(Cursor cursor, Session entity, int offset) {
        // Fills an existing instance in place, with the same column order as the constructing
        // overload above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSessionId(cursor.getInt(offset + 1));
        entity.setFirstView(cursor.getLong(offset + 2));
        entity.setPreviousView(cursor.getLong(offset + 3));
        entity.setCurrentView(cursor.getLong(offset + 4));
        entity.setVisits(cursor.getInt(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(Session entity, long rowId) {
        // Writes the generated row id back so that a later update or delete of the same object
        // finds its row. For example, inserting a new Session() into an empty table gives rowId 1,
        // and getId() then returns 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Session entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Session entity) {
        // Returns false for a Session that has never been inserted, such as a bare new Session(),
        // whose id is still null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO issue UPDATE statements for existing Session rows.
        return true;
    }
}
