/*
 * Stores Analysis entities in a SQLite table through greenDAO, keyed by a text ID rather than the
 * SQLite row id. createTable and dropTable manage the schema. The two bindValues overloads write
 * an entity's eight fields into a prepared statement, and readKey and readEntity turn cursor
 * columns back into entities. Column positions, bind indices and cursor offsets all follow the
 * same order, ID first and RSSI last, so adding or moving a column means changing every one of
 * these methods together.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The second type argument, String, is the key type, which matches the TEXT primary key column ID.
 */
public class AnalysisDao extends AbstractDao<Analysis, String> {

    public static final String TABLENAME = "Analysis";

    public AnalysisDao(DaoConfig config) {
        super(config);
    }
    
    public AnalysisDao(DaoConfig config, ReaperDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, running against an existing table does nothing instead of
        // failing, so schema setup can safely run twice.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"Analysis\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: Id
                "\"START_TIME\" INTEGER," + // 1: startTime
                "\"END_TIME\" INTEGER," + // 2: endTime
                "\"COUNT\" INTEGER," + // 3: count
                "\"STATUS\" INTEGER," + // 4: status
                "\"NETWORK_TYPE\" INTEGER," + // 5: networkType
                "\"BYTES\" INTEGER," + // 6: bytes
                "\"RSSI\" TEXT);"); // 7: rssi
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In the same way, ifExists avoids an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Analysis\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Analysis entity) {
        // Statements are reused across entities, so old bindings are cleared first. A field left
        // null is then not bound and is stored as SQL NULL rather than keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        String Id = entity.getId();
        if (Id != null) {
            // Bind indices are 1-based, one above the Property ordinal, so ID is 1 and RSSI is 8.
            stmt.bindString(1, Id);
        }
 
        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(2, startTime);
        }
 
        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(3, endTime);
        }
 
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(4, count);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
 
        Integer networkType = entity.getNetworkType();
        if (networkType != null) {
            stmt.bindLong(6, networkType);
        }
 
        Long bytes = entity.getBytes();
        if (bytes != null) {
            stmt.bindLong(7, bytes);
        }
 
        String rssi = entity.getRssi();
        if (rssi != null) {
            stmt.bindString(8, rssi);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Analysis entity) {
        // Binds exactly as the SQLiteStatement overload does, but for greenDAO's database
        // abstraction. Keep both overloads in step when changing columns.
        stmt.clearBindings();
 
        String Id = entity.getId();
        if (Id != null) {
            stmt.bindString(1, Id);
        }
 
        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(2, startTime);
        }
 
        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(3, endTime);
        }
 
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(4, count);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
 
        Integer networkType = entity.getNetworkType();
        if (networkType != null) {
            stmt.bindLong(6, networkType);
        }
 
        Long bytes = entity.getBytes();
        if (bytes != null) {
            stmt.bindLong(7, bytes);
        }
 
        String rssi = entity.getRssi();
        if (rssi != null) {
            stmt.bindString(8, rssi);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, and the key is the first of
        // those columns.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Analysis readEntity(Cursor cursor, int offset) {
        // Each SQL NULL becomes null, so the boxed fields keep absent values. For example, with
        // offset 3, ID is read from column 3 and RSSI from column 10.
        Analysis entity = new Analysis(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // Id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // startTime
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // endTime
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // count
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // networkType
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // bytes
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // rssi
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Analysis entity, int offset) {
        // Overwrites every field of an existing entity in place, setting fields to null where the
        // column is NULL, in the same column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setStartTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setEndTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setNetworkType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setBytes(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setRssi(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Analysis entity, long rowId) {
        // rowId is ignored, and the entity's own ID is returned as its key.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Analysis entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Analysis entity) {
        // Only the ID decides whether an entity counts as keyed; the other fields play no part.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh stored Analysis rows in place.
        return true;
    }
    
}
