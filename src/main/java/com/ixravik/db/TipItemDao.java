/*
 * Maps PoiRecord objects to rows of the TIP_ITEM SQLite table for greenDAO's AbstractDao, which
 * calls these hooks when it inserts, loads and updates rows. The Properties ordinals, the CREATE
 * TABLE column list, bindValues and both readEntity methods share one column order: property
 * ordinal n is cursor column offset+n and statement parameter n+1. Changing, adding or reordering
 * a column therefore means editing all four places together. The key is the SQLite rowid, and an
 * entity inserted with a null key receives its new rowid through updateKeyAfterInsert. Dates are
 * stored as epoch milliseconds in the TIME column.
 */
package com.ixravik.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import unnamed.DaoSession;
import unnamed.PoiRecord;

/**
 * DAO for table "TIP_ITEM" (search history, entity {@link PoiRecord}).
 */
public class TipItemDao extends AbstractDao<PoiRecord, Long> {

    /**
     * Must match the quoted table name that createTable and dropTable write into their SQL.
     */
    public static final String TABLENAME = "TIP_ITEM";

    /**
     * Properties of entity PoiRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key; the Java field "key" maps to the "_id" column.
         * Properties with primitive types map to NOT NULL columns, and nullable types map to
         * columns without that constraint.
         */
        public final static Property Id = new Property(0, Long.class, "key", true, "_id");
        public final static Property Score = new Property(1, int.class, "score", false, "SCORE");
        public final static Property Rank = new Property(2, int.class, "rank", false, "RANK");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property City = new Property(4, String.class, "city", false, "CITY");
        public final static Property Street = new Property(5, String.class, "street", false, "STREET");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public final static Property Phone = new Property(7, String.class, "phone", false, "PHONE");
        public final static Property Latitude = new Property(8, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(9, double.class, "longitude", false, "LONGITUDE");
        public final static Property Photo = new Property(10, String.class, "photo", false, "PHOTO");
        /**
         * The Java field is createdAt but the column is TIME, so raw SQL must use TIME while
         * QueryBuilder code uses this Property.
         */
        public final static Property Time = new Property(11, java.util.Date.class, "createdAt", false, "TIME");
        public final static Property Status = new Property(12, int.class, "status", false, "STATUS");
    };


    public TipItemDao(DaoConfig config) {
        super(config);
    }

    public TipItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is false the plain CREATE TABLE makes SQLite raise an error if TIP_ITEM
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TIP_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: key
                "\"SCORE\" INTEGER NOT NULL ," + // 1: score
                "\"RANK\" INTEGER NOT NULL ," + // 2: rank
                "\"NAME\" TEXT," + // 3: name
                "\"CITY\" TEXT," + // 4: city
                "\"STREET\" TEXT," + // 5: street
                "\"DESCRIPTION\" TEXT," + // 6: description
                "\"PHONE\" TEXT," + // 7: phone
                "\"LATITUDE\" REAL NOT NULL ," + // 8: latitude
                "\"LONGITUDE\" REAL NOT NULL ," + // 9: longitude
                "\"PHOTO\" TEXT," + // 10: photo
                "\"TIME\" INTEGER," + // 11: createdAt
                "\"STATUS\" INTEGER NOT NULL );"); // 12: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, SQLite raises an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIP_ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PoiRecord entity) {
        // AbstractDao reuses the statement across entities, so clearing first makes every
        // parameter skipped below (null key, null string, null date) bind as SQL NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();

        Long key = entity.getKey();
        if (key != null) {
            // A null key leaves parameter 1 as NULL, so SQLite assigns a fresh rowid to the
            // INTEGER PRIMARY KEY column.
            stmt.bindLong(1, key);
        }
        stmt.bindLong(2, entity.getScore());
        stmt.bindLong(3, entity.getRank());
        bindString(stmt, 4, entity.getName());
        bindString(stmt, 5, entity.getCity());
        bindString(stmt, 6, entity.getStreet());
        bindString(stmt, 7, entity.getDescription());
        bindString(stmt, 8, entity.getPhone());
        stmt.bindDouble(9, entity.getLatitude());
        stmt.bindDouble(10, entity.getLongitude());
        bindString(stmt, 11, entity.getPhoto());
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Stores milliseconds since the epoch; readEntity turns the long back into a Date, so
            // new Date(0) round-trips as 0.
            stmt.bindLong(12, createdAt.getTime());
        }
        stmt.bindLong(13, entity.getStatus());
    }

    /**
     * Skips null values and relies on the clearBindings call in bindValues to leave that parameter
     * NULL.
     */
    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row; it is nonzero when
        // the query puts other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public PoiRecord readEntity(Cursor cursor, int offset) {
        // Arguments follow the property ordinals; only nullable columns are checked with isNull,
        // while score, rank, latitude, longitude and status are declared NOT NULL and read
        // directly.
        PoiRecord entity = new PoiRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // key
            cursor.getInt(offset + 1), // score
            cursor.getInt(offset + 2), // rank
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // city
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // street
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // description
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // phone
            cursor.getDouble(offset + 8), // latitude
            cursor.getDouble(offset + 9), // longitude
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // photo
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // createdAt
            cursor.getInt(offset + 12) // status
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PoiRecord entity, int offset) {
        // Refills an existing entity in place from the same columns and with the same null
        // handling as the constructor path above.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setScore(cursor.getInt(offset + 1));
        entity.setRank(cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCity(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStreet(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhone(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLatitude(cursor.getDouble(offset + 8));
        entity.setLongitude(cursor.getDouble(offset + 9));
        entity.setPhoto(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCreatedAt(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setStatus(cursor.getInt(offset + 12));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PoiRecord entity, long rowId) {
        // Copies the rowid returned by the insert into the entity so later updates and deletes can
        // find its row.
        entity.setKey(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(PoiRecord entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
