/*
 * Wires eleven DAO classes into one greenDAO schema at version 1. The constructor registers each
 * DAO class so the base class can build its configuration, and newSession hands those
 * configurations to a DaoSession. The static create and drop helpers run each DAO's own table
 * statements. The nested OpenHelper creates every table when the database file is first made, and
 * DevOpenHelper handles a version change by dropping and recreating all tables, so existing rows
 * are lost.
 */
package com.Dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class AppDaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the base master and to the open helper; raising it makes the helper call
     * onUpgrade on a database created with a lower number.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // OpenHelper passes false here because onCreate runs only on a new database with no
        // tables; with true each statement is skipped for a table that already exists.
        batchListBeanDao.createTable(db, ifNotExists);
        BuildInfoGGBeanDao.createTable(db, ifNotExists);
        BuildInfoTNBeanDao.createTable(db, ifNotExists);
        BuildInfoTNGGDao.createTable(db, ifNotExists);
        ProjectBeanDao.createTable(db, ifNotExists);
        StjcAddBeanDao.createTable(db, ifNotExists);
        StjcAddDataBeanDao.createTable(db, ifNotExists);
        UserinfoBeanDao.createTable(db, ifNotExists);
        WmaqsgBeanDao.createTable(db, ifNotExists);
        WmCheckListBeanDao.createTable(db, ifNotExists);
        WtlbBeanDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Mirrors createAllTables table for table; a DAO added to one list must also be added to
        // the other and to the constructor's registrations.
        batchListBeanDao.dropTable(db, ifExists);
        BuildInfoGGBeanDao.dropTable(db, ifExists);
        BuildInfoTNBeanDao.dropTable(db, ifExists);
        BuildInfoTNGGDao.dropTable(db, ifExists);
        ProjectBeanDao.dropTable(db, ifExists);
        StjcAddBeanDao.dropTable(db, ifExists);
        StjcAddDataBeanDao.dropTable(db, ifExists);
        UserinfoBeanDao.dropTable(db, ifExists);
        WmaqsgBeanDao.dropTable(db, ifExists);
        WmCheckListBeanDao.dropTable(db, ifExists);
        WtlbBeanDao.dropTable(db, ifExists);
    }
    
    /**
     * Wraps a raw Android database in greenDAO's StandardDatabase so both constructors share the
     * registrations below.
     */
    public AppDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    public AppDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration reads the DAO's table and property metadata into daoConfigMap, which
        // newSession passes on to every DaoSession it creates.
        registerDaoClass(batchListBeanDao.class);
        registerDaoClass(BuildInfoGGBeanDao.class);
        registerDaoClass(BuildInfoTNBeanDao.class);
        registerDaoClass(BuildInfoTNGGDao.class);
        registerDaoClass(ProjectBeanDao.class);
        registerDaoClass(StjcAddBeanDao.class);
        registerDaoClass(StjcAddDataBeanDao.class);
        registerDaoClass(UserinfoBeanDao.class);
        registerDaoClass(WmaqsgBeanDao.class);
        registerDaoClass(WmCheckListBeanDao.class);
        registerDaoClass(WtlbBeanDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope keeps one object per key for the life of the session, so repeated loads of
        // the same row return the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Dropping before recreating discards every stored row; onCreate then rebuilds the
            // tables empty at the new version.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
