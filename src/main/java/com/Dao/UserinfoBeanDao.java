/*
 * Maps UserinfoBean objects to the USERINFO_BEAN table, whose six columns, ID included, are all
 * plain nullable TEXT with no primary key. The DAO's key type is Void, and every key method
 * returns null or false, so the DAO supplies no key for any row. Binding and reading follow one
 * column order: ordinal n goes to statement position n + 1 and cursor index offset + n.
 */
package com.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bean.UserinfoBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The Void key type means this DAO exposes no entity key, as readKey, getKey and hasKey below
 * show.
 */
public class UserinfoBeanDao extends AbstractDao<UserinfoBean, Void> {
    public static final String TABLENAME = "USERINFO_BEAN";

    public static class Properties {
        /**
         * ID is an ordinary column here: its primary-key flag is false, and the schema adds no
         * UNIQUE or NOT NULL, so several rows may share one ID or have none.
         */
        public final static Property id = new Property(0, String.class, "id", false, "ID");
        public final static Property type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property no = new Property(3, String.class, "no", false, "NO");
        public final static Property tel = new Property(4, String.class, "tel", false, "TEL");
        public final static Property photo = new Property(5, String.class, "photo", false, "PHOTO");
    }

    public UserinfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Without an INTEGER PRIMARY KEY column, SQLite still gives each row a hidden rowid, but
     * updateKeyAfterInsert discards it, so nothing in this DAO reads it.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USERINFO_BEAN\" (" + //
                "\"ID\" TEXT," + // 0: id
                "\"TYPE\" TEXT," + // 1: type
                "\"NAME\" TEXT," + // 2: name
                "\"NO\" TEXT," + // 3: no
                "\"TEL\" TEXT," + // 4: tel
                "\"PHOTO\" TEXT);"); // 5: photo
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USERINFO_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserinfoBean entity) {
        // Cleared first so that a null field, which is skipped below, binds as SQL NULL instead of
        // a value left over from the previous entity.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String no = entity.getNo();
        if (no != null) {
            stmt.bindString(4, no);
        }

        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(5, tel);
        }

        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(6, photo);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserinfoBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * There is no key column, so the key is always null whatever the cursor holds.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public UserinfoBean readEntity(Cursor cursor, int offset) {
        UserinfoBean entity = new UserinfoBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // no
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // tel
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // photo
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserinfoBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhoto(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /**
     * The row id SQLite reports for the insert is discarded and is not stored in the entity.
     */
    @Override
    protected final Void updateKeyAfterInsert(UserinfoBean entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(UserinfoBean entity) {
        return null;
    }

    /**
     * Always false, so every UserinfoBean counts as having no key, even one whose ID field is set.
     */
    @Override
    public boolean hasKey(UserinfoBean entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
