/*
 * greenDAO mapping between RouteHistoryItem and the ROUTE_HISTORY table, keyed by the string ID
 * column. createTable and dropTable manage the schema. bindValues fills a statement in column
 * order, and readEntity fills an entity from a cursor row starting at an offset. Column positions
 * in Properties, createTable, bindValues (1-based) and readEntity (offset-based) must stay in
 * step, so adding or moving a column means changing all four.
 */
package com.ixravik.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import unnamed.DaoSession;
import unnamed.RouteHistoryItem;

/**
 * DAO for table "ROUTE_HISTORY" (route history, entity {@link RouteHistoryItem}).
 */
public class RouteHistoryDao extends AbstractDao<RouteHistoryItem, String> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "ROUTE_HISTORY";

    /**
     * Properties of entity RouteHistoryItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only primary-key property; readKey reads it at the row offset.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Method = new Property(3, String.class, "method", false, "METHOD");
        public final static Property FromX = new Property(4, int.class, "fromX", false, "FROM_X");
        public final static Property FromY = new Property(5, int.class, "fromY", false, "FROM_Y");
        public final static Property ToX = new Property(6, int.class, "toX", false, "TO_X");
        public final static Property ToY = new Property(7, int.class, "toY", false, "TO_Y");
        public final static Property FromPoiJson = new Property(8, String.class, "fromPoiJson", false, "FROM_POI_JSON");
        public final static Property ToPoiJson = new Property(9, String.class, "toPoiJson", false, "TO_POI_JSON");
        public final static Property MidPoisJson = new Property(10, String.class, "midPoisJson", false, "MID_POIS_JSON");
        /**
         * Stored as INTEGER NOT NULL and read with getLong, so the full long range survives.
         */
        public final static Property UpdateTime = new Property(11, long.class, "updateTime", false, "UPDATE_TIME");
    };


    public RouteHistoryDao(DaoConfig config) {
        super(config);
    }

    /**
     * Same as the other constructor but attached to a session, which greenDAO uses for entity
     * handling.
     */
    public RouteHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets this run against a database that already has the table without an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TEXT columns other than ID accept NULL; every INTEGER column is NOT NULL, matching the
        // primitive getters.
        db.execSQL("CREATE TABLE " + constraint + "\"ROUTE_HISTORY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"NAME\" TEXT," + // 2: name
                "\"METHOD\" TEXT," + // 3: method
                "\"FROM_X\" INTEGER NOT NULL ," + // 4: fromX
                "\"FROM_Y\" INTEGER NOT NULL ," + // 5: fromY
                "\"TO_X\" INTEGER NOT NULL ," + // 6: toX
                "\"TO_Y\" INTEGER NOT NULL ," + // 7: toY
                "\"FROM_POI_JSON\" TEXT," + // 8: fromPoiJson
                "\"TO_POI_JSON\" TEXT," + // 9: toPoiJson
                "\"MID_POIS_JSON\" TEXT," + // 10: midPoisJson
                "\"UPDATE_TIME\" INTEGER NOT NULL );"); // 11: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS makes the drop a no-op when the table is absent, instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ROUTE_HISTORY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RouteHistoryItem entity) {
        // The statement is reused and bindString skips nulls, so without clearing a null field
        // would keep the previous entity's value.
        stmt.clearBindings();
        // A null id leaves slot 1 NULL, which the NOT NULL primary key rejects on insert.
        bindString(stmt, 1, entity.getId());
        // SQLite parameter indexes start at 1, so the property with ordinal n binds at n + 1; type
        // binds at 2.
        stmt.bindLong(2, entity.getType());
        bindString(stmt, 3, entity.getName());
        bindString(stmt, 4, entity.getMethod());
        stmt.bindLong(5, entity.getFromX());
        stmt.bindLong(6, entity.getFromY());
        stmt.bindLong(7, entity.getToX());
        stmt.bindLong(8, entity.getToY());
        bindString(stmt, 9, entity.getFromPoiJson());
        bindString(stmt, 10, entity.getToPoiJson());
        bindString(stmt, 11, entity.getMidPoisJson());
        stmt.bindLong(12, entity.getUpdateTime());
    }

    private static void bindString(SQLiteStatement stmt, int index, String value) {
        // Skipping the bind leaves the parameter NULL after clearBindings, which the nullable TEXT
        // columns accept.
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the ID column at the row offset, returning null for a NULL value.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public RouteHistoryItem readEntity(Cursor cursor, int offset) {
        RouteHistoryItem entity = new RouteHistoryItem();
        // Delegates to the filling overload so both read paths share one column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RouteHistoryItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // NOT NULL integer columns are read without a null check; the string columns check isNull
        // first.
        entity.setType(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMethod(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFromX(cursor.getInt(offset + 4));
        entity.setFromY(cursor.getInt(offset + 5));
        entity.setToX(cursor.getInt(offset + 6));
        entity.setToY(cursor.getInt(offset + 7));
        entity.setFromPoiJson(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setToPoiJson(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMidPoisJson(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUpdateTime(cursor.getLong(offset + 11));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(RouteHistoryItem entity, long rowId) {
        // The key is the caller-assigned string id, so the SQLite rowid is ignored.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(RouteHistoryItem entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Allows greenDAO to update existing rows, matched by ID.
        return true;
    }

}
