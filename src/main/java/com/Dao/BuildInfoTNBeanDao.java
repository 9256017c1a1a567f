/*
 * Stores BuildInfoTNBean objects in the five-column SQLite table BUILD_INFO_TNBEAN using
 * greenDAO's AbstractDao, which invokes these overrides for inserts, queries and refreshes. Every
 * column is nullable TEXT, including baseBuildInfos, which is kept as one string exactly as the
 * entity supplies it. Properties, createTable, the 1-based bind slots and the cursor reads all
 * share one column order, so baseBuildInfos is ordinal 3, slot 4 and cursor column offset + 3.
 */
package com.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bean.BuildInfoTNBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The table has no primary key, so the key type is Void and every key hook below returns null or
 * false. Nothing prevents duplicate rows.
 */
public class BuildInfoTNBeanDao extends AbstractDao<BuildInfoTNBean, Void> {
    public static final String TABLENAME = "BUILD_INFO_TNBEAN";

    public static class Properties {
        public final static Property id = new Property(0, String.class, "id", false, "ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property blueprint = new Property(2, String.class, "blueprint", false, "BLUEPRINT");
        public final static Property baseBuildInfos = new Property(3, String.class, "baseBuildInfos", false, "BASE_BUILD_INFOS");
        public final static Property type = new Property(4, String.class, "type", false, "TYPE");
    }

    public BuildInfoTNBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * SQLite reports an error when the table already exists and ifNotExists is false.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BUILD_INFO_TNBEAN\" (" + //
                "\"ID\" TEXT," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"BLUEPRINT\" TEXT," + // 2: blueprint
                "\"BASE_BUILD_INFOS\" TEXT," + // 3: baseBuildInfos
                "\"TYPE\" TEXT);"); // 4: type
    }

    /**
     * With ifExists false, dropping a missing table is an SQLite error. Dropping the table deletes
     * every stored row.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BUILD_INFO_TNBEAN\"";
        db.execSQL(sql);
    }

    /**
     * Clears earlier bindings, then binds only non-null fields, so each null field is stored as
     * NULL. Slots run 1 to 5 while ordinals run 0 to 4.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BuildInfoTNBean entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String blueprint = entity.getBlueprint();
        if (blueprint != null) {
            stmt.bindString(3, blueprint);
        }

        String baseBuildInfos = entity.getBaseBuildInfos();
        if (baseBuildInfos != null) {
            stmt.bindString(4, baseBuildInfos);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BuildInfoTNBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /**
     * Builds a new entity from the row starting at cursor column offset. With offset 0 the columns
     * read are 0 to 4; with offset 2 they are 2 to 6.
     */
    @Override
    public BuildInfoTNBean readEntity(Cursor cursor, int offset) {
        BuildInfoTNBean entity = new BuildInfoTNBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // blueprint
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // baseBuildInfos
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // type
        );
        return entity;
    }

    /**
     * Overwrites all five fields of the given entity, setting null where a column is NULL rather
     * than keeping the old value.
     */
    @Override
    public void readEntity(Cursor cursor, BuildInfoTNBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBlueprint(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBaseBuildInfos(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /**
     * Discards rowId because the entity has no key field to receive it.
     */
    @Override
    protected final Void updateKeyAfterInsert(BuildInfoTNBean entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(BuildInfoTNBean entity) {
        return null;
    }

    @Override
    public boolean hasKey(BuildInfoTNBean entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
