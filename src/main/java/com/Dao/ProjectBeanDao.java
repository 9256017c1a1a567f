/*
 * Maps ProjectBean objects, which hold only an id string and a name, to the two-column SQLite
 * table PROJECT_BEAN through greenDAO's AbstractDao. id is ordinal 0, bind slot 1 and cursor
 * column offset + 0; name is ordinal 1, slot 2 and offset + 1. Although one column is named ID, it
 * is plain nullable TEXT and not the table key, so the DAO's key type is Void.
 */
package com.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bean.ProjectBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * With no primary key or unique constraint, two projects with the same id can both be stored.
 */
public class ProjectBeanDao extends AbstractDao<ProjectBean, Void> {
    public static final String TABLENAME = "PROJECT_BEAN";

    public static class Properties {
        public final static Property id = new Property(0, String.class, "id", false, "ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
    }

    public ProjectBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PROJECT_BEAN\" (" + //
                "\"ID\" TEXT," + // 0: id
                "\"NAME\" TEXT);"); // 1: name
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROJECT_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Clears the statement first and skips null fields, so a project with a null name stores NULL
     * in the NAME column.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ProjectBean entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ProjectBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /**
     * With offset 0, id comes from column 0 and name from column 1. NULL columns give null fields.
     */
    @Override
    public ProjectBean readEntity(Cursor cursor, int offset) {
        ProjectBean entity = new ProjectBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ProjectBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Void updateKeyAfterInsert(ProjectBean entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(ProjectBean entity) {
        return null;
    }

    /**
     * Always false, even when the id field is set, because that field is not the table key.
     */
    @Override
    public boolean hasKey(ProjectBean entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
