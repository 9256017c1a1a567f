/*
 * Maps CheckInfo objects to the WM_CHECK_LIST_BEAN table, which has four nullable TEXT columns:
 * id, name, parentId and type. The key type is Void, and the key methods return null or false.
 * bindValues and the readEntity methods move the four fields between entity and row in ordinal
 * order.
 */
package com.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bean.CheckInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * With a Void key type, the DAO tracks no identity for CheckInfo rows, even though the entity has
 * an id field.
 */
public class WmCheckListBeanDao extends AbstractDao<CheckInfo, Void> {
    public static final String TABLENAME = "WM_CHECK_LIST_BEAN";

    public static class Properties {
        public final static Property id = new Property(0, String.class, "id", false, "ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        /**
         * PARENT_ID is plain TEXT with no foreign-key constraint, so the schema never checks that
         * it names an existing ID.
         */
        public final static Property parentId = new Property(2, String.class, "parentId", false, "PARENT_ID");
        public final static Property type = new Property(3, String.class, "type", false, "TYPE");
    }

    public WmCheckListBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists false, running this against an existing WM_CHECK_LIST_BEAN table fails.
     * With true, an existing table and its rows are left untouched, even if its columns differ
     * from these four.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"WM_CHECK_LIST_BEAN\" (" + //
                "\"ID\" TEXT," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PARENT_ID\" TEXT," + // 2: parentId
                "\"TYPE\" TEXT);"); // 3: type
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WM_CHECK_LIST_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CheckInfo entity) {
        // Positions 1 to 4 match ordinals 0 to 3. Clearing first makes each skipped null field
        // bind as NULL.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(3, parentId);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CheckInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public CheckInfo readEntity(Cursor cursor, int offset) {
        // The constructor arguments go id, name, parentId, type, the same order as the columns; an
        // offset of 2 would read them from cursor columns 2 to 5.
        CheckInfo entity = new CheckInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // parentId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CheckInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Void updateKeyAfterInsert(CheckInfo entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(CheckInfo entity) {
        return null;
    }

    /**
     * Always false, so no CheckInfo is treated as already keyed.
     */
    @Override
    public boolean hasKey(CheckInfo entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
