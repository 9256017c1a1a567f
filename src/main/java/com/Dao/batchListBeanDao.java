/*
 * Maps Batch objects to rows of the BATCH_LIST_BEAN table with greenDAO. The static methods create
 * or drop the table, bindValues writes an entity's fields into a prepared statement for inserts
 * and updates, and readEntity and readKey turn cursor columns back into objects. Column order is
 * the same everywhere: _id, BATCH_ID, BATCH_NAME, TYPE, matching Property ordinals 0 to 3. Any new
 * column must therefore go at the same position in the create statement, both bindValues methods
 * and both readEntity methods. The Long _id is the key, and it is filled in after an insert from
 * the new row id.
 */
package com.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bean.Batch;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class batchListBeanDao extends AbstractDao<Batch, Long> {
    public static final String TABLENAME = "BATCH_LIST_BEAN";

    /**
     * These are query handles for each column. A Property's first argument is its column index and
     * its last is the column name used in generated SQL, as in Properties.type.eq(...) in
     * BatchListHelper.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property batchId = new Property(1, String.class, "batchID", false, "BATCH_ID");
        public final static Property batchName = new Property(2, String.class, "batchName", false, "BATCH_NAME");
        public final static Property type = new Property(3, String.class, "type", false, "TYPE");
    }

    public batchListBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is an INTEGER PRIMARY KEY AUTOINCREMENT, so a row inserted without an id gets a new
        // value larger than any id used before in this table.
        db.execSQL("CREATE TABLE " + constraint + "\"BATCH_LIST_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BATCH_ID\" TEXT," + // 1: batchID
                "\"BATCH_NAME\" TEXT," + // 2: batchName
                "\"TYPE\" TEXT);"); // 3: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BATCH_LIST_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Batch entity) {
        // The statement is reused, so it must be cleared first. Otherwise a value still bound from
        // the previous entity would be written for a field that is null now. After clearing, an
        // unbound parameter is stored as NULL.
        stmt.clearBindings();
 
        // Statement parameters are one-based, so the property with ordinal n binds at n + 1. A
        // null id leaves parameter 1 unbound, and SQLite then assigns the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String batchID = entity.getBatchId();
        if (batchID != null) {
            stmt.bindString(2, batchID);
        }
 
        String batchName = entity.getBatchName();
        if (batchName != null) {
            stmt.bindString(3, batchName);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
    }

    /**
     * These are the same bindings for the Android SQLiteStatement path. The two methods must stay
     * identical, or stored rows would differ depending on which statement type is used.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Batch entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String batchID = entity.getBatchId();
        if (batchID != null) {
            stmt.bindString(2, batchID);
        }
 
        String batchName = entity.getBatchName();
        if (batchName != null) {
            stmt.bindString(3, batchName);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor: 0 for a plain query, and
        // larger when the row comes from a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Batch readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, so a NULL column becomes a null field rather than
        // a default number or string.
        Batch entity = new Batch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // batchID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // batchName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // type
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Batch entity, int offset) {
        // Refreshes an existing object in place from the cursor, overwriting every field, and
        // setting a field to null where its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBatchId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBatchName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Batch entity, long rowId) {
        // After an insert, the row id returned by SQLite equals _id, because an INTEGER PRIMARY
        // KEY column is the rowid. This is where the object gets its new key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Batch entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Batch entity) {
        // An entity without an id is treated as not yet stored.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
