/*
 * Maps Event objects to rows of the Event SQLite table through greenDAO's AbstractDao, keyed by
 * the text ID column rather than a row id. Properties fixes each column's ordinal, which is both
 * its cursor position after the offset and, plus one, its statement binding index; createTable
 * must list the columns in that same order. bindValues writes an entity into a statement, the
 * readEntity methods build or refill one from a cursor row, and the two converters turn the
 * priority level and the parameter map into an integer and a string and back. Writing and reading
 * must change together when a column is added or moved.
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

import analytics2.EventParams;
import analytics3.DbConfig.SessionState.Level;

/**
 * Stores Event rows keyed by the text id. Columns follow Event's constructor order; prio goes
 * through PriorityConverter and param through ParamMapConverter.
 */
public class EventDao extends AbstractDao<Event, String> {

    /**
     * Table name; createTable and dropTable spell it out literally, so a rename has to touch all
     * three.
     */
    public static final String TABLENAME = "Event";

    /**
     * Ordinal n is read at cursor offset+n and bound at index n+1; for example Prio, ordinal 21,
     * is read from offset+21 and bound at 22. Only Id is marked as the primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Pkg = new Property(1, String.class, "pkg", false, "PKG");
        public final static Property Account = new Property(2, String.class, "account", false, "ACCOUNT");
        public final static Property SessionId = new Property(3, Integer.class, "sessionId", false, "SESSION_ID");
        public final static Property RandomVal = new Property(4, Integer.class, "randomVal", false, "RANDOM_VAL");
        public final static Property SessionTimeFirst = new Property(5, Long.class, "sessionTimeFirst", false, "SESSION_TIME_FIRST");
        public final static Property SessionTimePre = new Property(6, Long.class, "sessionTimePre", false, "SESSION_TIME_PRE");
        public final static Property SessionTimeCur = new Property(7, Long.class, "sessionTimeCur", false, "SESSION_TIME_CUR");
        public final static Property Visits = new Property(8, Integer.class, "visits", false, "VISITS");
        public final static Property Category = new Property(9, String.class, "category", false, "CATEGORY");
        public final static Property Action = new Property(10, String.class, "action", false, "ACTION");
        public final static Property Label = new Property(11, String.class, "label", false, "LABEL");
        public final static Property Value = new Property(12, Double.class, "value", false, "VALUE");
        public final static Property NetworkStatus = new Property(13, Integer.class, "networkStatus", false, "NETWORK_STATUS");
        public final static Property NetSubType = new Property(14, Integer.class, "netSubType", false, "NET_SUB_TYPE");
        public final static Property UserId = new Property(15, String.class, "userId", false, "USER_ID");
        public final static Property UserIdClass = new Property(16, String.class, "userIdClass", false, "USER_ID_CLASS");
        public final static Property EventTime = new Property(17, Long.class, "eventTime", false, "EVENT_TIME");
        public final static Property AppVersionCode = new Property(18, Integer.class, "appVersionCode", false, "APP_VERSION_CODE");
        public final static Property AppVersionName = new Property(19, String.class, "appVersionName", false, "APP_VERSION_NAME");
        public final static Property AppChannel = new Property(20, String.class, "appChannel", false, "APP_CHANNEL");
        /**
         * Stored as INTEGER: the Level is turned into a number by PriorityConverter on write and
         * back into a Level on read.
         */
        public final static Property Prio = new Property(21, Integer.class, "prio", false, "PRIO");
        public final static Property Param = new Property(22, String.class, "param", false, "PARAM");
    }

    /**
     * One converter pair per DAO, used on every bind and read; bindValues and both readEntity
     * methods must use the same pair so a stored value reads back as the same Level or
     * EventParams.
     */
    private final PriorityConverter prioConverter = new PriorityConverter();
    private final ParamMapConverter paramConverter = new ParamMapConverter();

    public EventDao(DaoConfig config) {
        super(config);
    }

    public EventDao(DaoConfig config, ReaperDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing. Column order here
        // must match the Properties ordinals, since reads address columns by position; only ID is
        // NOT NULL, every other column accepts NULL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"Event\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"PKG\" TEXT ," +
                "\"ACCOUNT\" TEXT ," +
                "\"SESSION_ID\" INTEGER ," +
                "\"RANDOM_VAL\" INTEGER ," +
                "\"SESSION_TIME_FIRST\" INTEGER ," +
                "\"SESSION_TIME_PRE\" INTEGER ," +
                "\"SESSION_TIME_CUR\" INTEGER ," +
                "\"VISITS\" INTEGER ," +
                "\"CATEGORY\" TEXT ," +
                "\"ACTION\" TEXT ," +
                "\"LABEL\" TEXT ," +
                "\"VALUE\" REAL ," +
                "\"NETWORK_STATUS\" INTEGER ," +
                "\"NET_SUB_TYPE\" INTEGER ," +
                "\"USER_ID\" TEXT ," +
                "\"USER_ID_CLASS\" TEXT ," +
                "\"EVENT_TIME\" INTEGER ," +
                "\"APP_VERSION_CODE\" INTEGER ," +
                "\"APP_VERSION_NAME\" TEXT ," +
                "\"APP_CHANNEL\" TEXT ," +
                "\"PRIO\" INTEGER ," +
                "\"PARAM\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is not an error; without it, dropping an absent table
        // makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Event\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Event entity) {
        // Wraps the platform statement so both statement kinds go through the single binding
        // routine below.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Event entity) {
        // A statement can be reused across entities and null text fields are skipped rather than
        // bound, so clearing first makes every skipped parameter NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            // Binding indexes start at 1, one past the Properties ordinal: ID, ordinal 0, binds at
            // 1. A null id leaves the key NULL, which the column's NOT NULL constraint rejects.
            stmt.bindString(1, id);
        }
        String pkg = entity.getPkg();
        if (pkg != null) {
            stmt.bindString(2, pkg);
        }
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(3, account);
        }
        // Unlike the text columns and sessionTimeFirst, sessionId, randomVal, sessionTimePre,
        // sessionTimeCur, visits, value, the two network fields, eventTime and appVersionCode are
        // bound with no null check, so their getters must yield a value here.
        stmt.bindLong(4, entity.getSessionId());
        stmt.bindLong(5, entity.getRandomVal());
        // sessionTimeFirst is the only numeric column checked for null; when it is absent, the
        // cleared binding stores NULL.
        Long sessionTimeFirst = entity.getSessionTimeFirst();
        if (sessionTimeFirst != null) {
            stmt.bindLong(6, sessionTimeFirst);
        }
        stmt.bindLong(7, entity.getSessionTimePre());
        stmt.bindLong(8, entity.getSessionTimeCur());
        stmt.bindLong(9, entity.getVisits());
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(10, category);
        }
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(11, action);
        }
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(12, label);
        }
        stmt.bindDouble(13, entity.getValue());
        stmt.bindLong(14, entity.getNetworkStatus());
        stmt.bindLong(15, entity.getNetSubType());
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(16, userId);
        }
        String userIdClass = entity.getUserIdClass();
        if (userIdClass != null) {
            stmt.bindString(17, userIdClass);
        }
        stmt.bindLong(18, entity.getEventTime());
        stmt.bindLong(19, entity.getAppVersionCode());
        String appVersionName = entity.getAppVersionName();
        if (appVersionName != null) {
            stmt.bindString(20, appVersionName);
        }
        String appChannel = entity.getAppChannel();
        if (appChannel != null) {
            stmt.bindString(21, appChannel);
        }
        // A null priority stays NULL in the row; otherwise PriorityConverter gives the integer
        // stored in PRIO.
        Level prio = entity.getPrio();
        if (prio != null) {
            stmt.bindLong(22, prioConverter.convertToDatabaseValue(prio));
        }
        // The parameter map is stored as the single string ParamMapConverter produces; null leaves
        // PARAM NULL.
        EventParams param = entity.getParam();
        if (param != null) {
            stmt.bindString(23, paramConverter.convertToDatabaseValue(param));
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the key is the first of
        // them; a NULL ID gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Event readEntity(Cursor cursor, int offset) {
        // Arguments follow the Properties order, offset+0 to offset+22; each NULL column becomes a
        // null argument, and PRIO and PARAM are converted only when present, so the converters
        // never see a NULL column.
        return new Event(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12),
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13),
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14),
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15),
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16),
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17),
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18),
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19),
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20),
            cursor.isNull(offset + 21) ? null : prioConverter.convertToEntityProperty(cursor.getInt(offset + 21)),
            cursor.isNull(offset + 22) ? null : paramConverter.convertToEntityProperty(cursor.getString(offset + 22)));
    }

    @Override
    public void readEntity(Cursor cursor, Event entity, int offset) {
        // Refills an existing entity: every field is overwritten, with null when its column is
        // NULL, so no value set before the read survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPkg(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSessionId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setRandomVal(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSessionTimeFirst(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSessionTimePre(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setSessionTimeCur(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setVisits(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setCategory(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAction(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLabel(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setValue(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setNetworkStatus(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setNetSubType(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setUserId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUserIdClass(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setEventTime(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setAppVersionCode(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setAppVersionName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setAppChannel(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        // Same conversion as the constructor path above; both read methods must stay in step with
        // bindValues.
        entity.setPrio(cursor.isNull(offset + 21) ? null : prioConverter.convertToEntityProperty(cursor.getInt(offset + 21)));
        entity.setParam(cursor.isNull(offset + 22) ? null : paramConverter.convertToEntityProperty(cursor.getString(offset + 22)));
    }

    @Override
    protected final String updateKeyAfterInsert(Event entity, long rowId) {
        // The key is the text id the entity already carries, so SQLite's rowId is not used and the
        // entity is left unchanged after insert.
        return entity.getId();
    }

    @Override
    public String getKey(Event entity) {
        // Returns null for a null entity rather than throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Event entity) {
        // An entity counts as keyed once its id is set; the entity itself must not be null, since
        // getId is called on it directly.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO update existing rows in place by their ID key.
        return true;
    }
}
