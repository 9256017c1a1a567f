/*
 * Maps WmaqsgBean objects to rows of the WMAQSG_BEAN table for greenDAO: a Long auto-increment key
 * plus 27 nullable text columns. Each column's position is fixed by its ordinal in Properties.
 * createTable uses that position for column order, bindValues for the statement slot (ordinal plus
 * one), and readEntity for the cursor column (offset plus ordinal). After an insert the generated
 * row id is written back into the entity, and greenDAO then uses it as the key for updates and
 * deletes.
 */
package com.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bean.WmaqsgBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * WMAQSG_BEAN 表的数据库管理工具类
 * */
public class WmaqsgBeanDao extends AbstractDao<WmaqsgBean, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable, which repeat it as a literal
     * instead of using this constant.
     */
    public static final String TABLENAME = "WMAQSG_BEAN";

    /**
     * Properties of entity WmaqsgBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, property name, primary-key flag and column
         * name. Only this property is the key, and it maps to the _id column, which Android's
         * CursorAdapter expects.
         */
        public final static Property recordId = new Property(0, Long.class, "id", true, "_id");
        public final static Property type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property time = new Property(2, String.class, "time", false, "TIME");
        //所属项目的id和名称
        public final static Property projectId = new Property(3, String.class, "projectID", false, "PROJECT_ID");
        public final static Property projectName = new Property(4, String.class, "projectName", false, "PROJECT_NAME");
        //所属批次的批次名称和批次id
        public final static Property pici = new Property(5, String.class, "pici", false, "PICI");
        public final static Property piciId = new Property(6, String.class, "piciID", false, "PICI_ID");
        /**
         * Ordinals must stay contiguous and in the same order as the CREATE TABLE columns.
         * readEntity reads by position, so reordering here without reordering the table shifts
         * every later field into the wrong setter.
         */
        public final static Property jcjd = new Property(7, String.class, "jcjd", false, "JCJD");
        public final static Property jcjcId = new Property(8, String.class, "jcjcID", false, "JCJC_ID");
        public final static Property jcfl = new Property(9, String.class, "jcfl", false, "JCFL");
        public final static Property jcflId = new Property(10, String.class, "jcflID", false, "JCFL_ID");
        public final static Property jcx = new Property(11, String.class, "jcx", false, "JCX");
        public final static Property jcxId = new Property(12, String.class, "jcxID", false, "JCX_ID");
        public final static Property jcnr = new Property(13, String.class, "jcnr", false, "JCNR");
        public final static Property jcnrId = new Property(14, String.class, "jcnrID", false, "JCNR_ID");
        public final static Property wtms = new Property(15, String.class, "wtms", false, "WTMS");
        public final static Property photo = new Property(16, String.class, "photo", false, "PHOTO");
        public final static Property photoDec = new Property(17, String.class, "photoDec", false, "PHOTO_DEC");
        public final static Property jcqk = new Property(18, String.class, "jcqk", false, "JCQK");
        public final static Property jcqkId = new Property(19, String.class, "jcqkID", false, "JCQK_ID");
        public final static Property zgqx = new Property(20, String.class, "zgqx", false, "ZGQX");
        public final static Property zgqxId = new Property(21, String.class, "zgqxID", false, "ZGQX_ID");
        public final static Property zgren = new Property(22, String.class, "zgren", false, "ZGREN");
        public final static Property zgrenId = new Property(23, String.class, "zgrenID", false, "ZGREN_ID");
        public final static Property csren = new Property(24, String.class, "csren", false, "CSREN");
        public final static Property csrenId = new Property(25, String.class, "csrenID", false, "CSREN_ID");
        public final static Property jjcd = new Property(26, String.class, "jjcd", false, "JJCD");
        /**
         * Last ordinal, 27; the highest ordinal plus one gives the 28 cursor columns the read
         * methods consume.
         */
        public final static Property jjcdId = new Property(27, String.class, "jjcdID", false, "JJCD_ID");

    }

    /**
     * config carries the table name, columns and statements built from this class when
     * AppDaoMaster registered it; daoSession is the session this DAO belongs to.
     */
    public WmaqsgBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false the CREATE fails if the table already exists, so that form suits
        // only a fresh database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here defines cursor positions: _id is column 0 and JJCD_ID is column 27,
        // matching the ordinals. AUTOINCREMENT makes SQLite hand out ids that keep increasing and
        // are not reused after deletes. Through AppDaoMaster's helpers, a column change reaches an
        // existing install only via onUpgrade, which runs when SCHEMA_VERSION rises.
        db.execSQL("CREATE TABLE " + constraint + "\"WMAQSG_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: recordId
                "\"TYPE\" TEXT," + // 1: type
                "\"TIME\" TEXT," + // 2: time
                "\"PROJECT_ID\" TEXT," + // 3: projectId
                "\"PROJECT_NAME\" TEXT," + // 4: projectName
                "\"PICI\" TEXT," + // 5: pici
                "\"PICI_ID\" TEXT," + // 6: piciId
                "\"JCJD\" TEXT," + // 7: jcjd
                "\"JCJC_ID\" TEXT," + // 8: jcjcId
                "\"JCFL\" TEXT," + // 9: jcfl
                "\"JCFL_ID\" TEXT," + // 10: jcflId
                "\"JCX\" TEXT," + // 11: jcx
                "\"JCX_ID\" TEXT," + // 12: jcxId
                "\"JCNR\" TEXT," + // 13: jcnr
                "\"JCNR_ID\" TEXT," + // 14: jcnrId
                "\"WTMS\" TEXT," + // 15: wtms
                "\"PHOTO\" TEXT," + // 16: photo
                "\"PHOTO_DEC\" TEXT," + // 17: photoDec
                "\"JCQK\" TEXT," + // 18: jcqk
                "\"JCQK_ID\" TEXT," + // 19: jcqkId
                "\"ZGQX\" TEXT," + // 20: zgqx
                "\"ZGQX_ID\" TEXT," + // 21: zgqxId
                "\"ZGREN\" TEXT," + // 22: zgren
                "\"ZGREN_ID\" TEXT," + // 23: zgrenId
                "\"CSREN\" TEXT," + // 24: csren
                "\"CSREN_ID\" TEXT," + // 25: csrenId
                "\"JJCD\" TEXT," + // 26: jjcd
                "\"JJCD_ID\" TEXT);"); // 27: jjcdId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping also removes every row; with ifExists false, a missing table raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WMAQSG_BEAN\"";
        db.execSQL(sql);
    }


    /**
     * Slot numbers are SQLite's 1-based positions, one above each property ordinal: photo has
     * ordinal 16 and binds to slot 17. This overload serves greenDAO's Database abstraction, and
     * the SQLiteStatement overload below must bind the same slots in the same order.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, WmaqsgBean entity) {
        // Clearing first turns every unbound slot into NULL. Otherwise a statement reused for
        // another entity would keep the previous entity's value wherever a field is now null.
        stmt.clearBindings();

        Long recordId = entity.getId();
        // A null id leaves slot 1 NULL, so SQLite assigns the next auto-increment id on insert; a
        // non-null id is written as given.
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }

        String type = entity.getType();
        // Null strings are skipped rather than bound, so they are stored as SQL NULL and come back
        // as null from readEntity, not as empty strings.
        if (type != null) {
            stmt.bindString(2, type);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(3, time);
        }

        String projectId = entity.getProjectID();
        // Every remaining field follows the same rule with slot equal to ordinal plus one; for
        // example projectId, ordinal 3, binds to slot 4.
        if (projectId != null) {
            stmt.bindString(4, projectId);
        }

        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(5, projectName);
        }

        String pici = entity.getPici();
        if (pici != null) {
            stmt.bindString(6, pici);
        }

        String piciId = entity.getPiciID();
        if (piciId != null) {
            stmt.bindString(7, piciId);
        }

        String jcjd = entity.getJcjd();
        if (jcjd != null) {
            stmt.bindString(8, jcjd);
        }

        String jcjcId = entity.getJcjcID();
        if (jcjcId != null) {
            stmt.bindString(9, jcjcId);
        }

        String jcfl = entity.getJcfl();
        if (jcfl != null) {
            stmt.bindString(10, jcfl);
        }

        String jcflId = entity.getJcflID();
        if (jcflId != null) {
            stmt.bindString(11, jcflId);
        }

        String jcx = entity.getJcx();
        if (jcx != null) {
            stmt.bindString(12, jcx);
        }

        String jcxId = entity.getJcxID();
        if (jcxId != null) {
            stmt.bindString(13, jcxId);
        }

        String jcnr = entity.getJcnr();
        if (jcnr != null) {
            stmt.bindString(14, jcnr);
        }

        String jcnrId = entity.getJcnrID();
        if (jcnrId != null) {
            stmt.bindString(15, jcnrId);
        }

        String wtms = entity.getWtms();
        if (wtms != null) {
            stmt.bindString(16, wtms);
        }

        String photo = entity.getPhoto();
        // Photo data is a plain text column, and whatever string the entity holds is stored
        // unchanged.
        if (photo != null) {
            stmt.bindString(17, photo);
        }

        String photoDec = entity.getPhotoDec();
        if (photoDec != null) {
            stmt.bindString(18, photoDec);
        }

        String jcqk = entity.getJcqk();
        if (jcqk != null) {
            stmt.bindString(19, jcqk);
        }

        String jcqkId = entity.getJcqkID();
        if (jcqkId != null) {
            stmt.bindString(20, jcqkId);
        }

        String zgqx = entity.getZgqx();
        if (zgqx != null) {
            stmt.bindString(21, zgqx);
        }

        String zgqxId = entity.getZgqxID();
        if (zgqxId != null) {
            stmt.bindString(22, zgqxId);
        }

        String zgren = entity.getZgren();
        if (zgren != null) {
            stmt.bindString(23, zgren);
        }

        String zgrenId = entity.getZgrenID();
        if (zgrenId != null) {
            stmt.bindString(24, zgrenId);
        }

        String csren = entity.getCsren();
        if (csren != null) {
            stmt.bindString(25, csren);
        }

        String csrenId = entity.getCsrenID();
        if (csrenId != null) {
            stmt.bindString(26, csrenId);
        }

        String jjcd = entity.getJjcd();
        if (jjcd != null) {
            stmt.bindString(27, jjcd);
        }

        String jjcdId = entity.getJjcdID();
        if (jjcdId != null) {
            // Slot 28 is the last, matching the table's 28 columns; a new column would take slot
            // 29 here and in the overload below.
            stmt.bindString(28, jjcdId);
        }
    }

    /**
     * Binds the same values to a raw Android SQLiteStatement, the overload greenDAO calls with
     * platform statements. Any change to the other bindValues must be copied here slot for slot,
     * or the two insert paths would write different columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WmaqsgBean entity) {
        stmt.clearBindings();

        Long recordId = entity.getId();
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(3, time);
        }

        String projectId = entity.getProjectID();
        if (projectId != null) {
            stmt.bindString(4, projectId);
        }

        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(5, projectName);
        }

        String pici = entity.getPici();
        if (pici != null) {
            stmt.bindString(6, pici);
        }

        String piciId = entity.getPiciID();
        if (piciId != null) {
            stmt.bindString(7, piciId);
        }

        String jcjd = entity.getJcjd();
        if (jcjd != null) {
            stmt.bindString(8, jcjd);
        }

        String jcjcId = entity.getJcjcID();
        if (jcjcId != null) {
            stmt.bindString(9, jcjcId);
        }

        String jcfl = entity.getJcfl();
        if (jcfl != null) {
            stmt.bindString(10, jcfl);
        }

        String jcflId = entity.getJcflID();
        if (jcflId != null) {
            stmt.bindString(11, jcflId);
        }

        String jcx = entity.getJcx();
        if (jcx != null) {
            stmt.bindString(12, jcx);
        }

        String jcxId = entity.getJcxID();
        if (jcxId != null) {
            stmt.bindString(13, jcxId);
        }

        String jcnr = entity.getJcnr();
        if (jcnr != null) {
            stmt.bindString(14, jcnr);
        }

        String jcnrId = entity.getJcnrID();
        if (jcnrId != null) {
            stmt.bindString(15, jcnrId);
        }

        String wtms = entity.getWtms();
        if (wtms != null) {
            stmt.bindString(16, wtms);
        }

        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(17, photo);
        }

        String photoDec = entity.getPhotoDec();
        if (photoDec != null) {
            stmt.bindString(18, photoDec);
        }

        String jcqk = entity.getJcqk();
        if (jcqk != null) {
            stmt.bindString(19, jcqk);
        }

        String jcqkId = entity.getJcqkID();
        if (jcqkId != null) {
            stmt.bindString(20, jcqkId);
        }

        String zgqx = entity.getZgqx();
        if (zgqx != null) {
            stmt.bindString(21, zgqx);
        }

        String zgqxId = entity.getZgqxID();
        if (zgqxId != null) {
            stmt.bindString(22, zgqxId);
        }

        String zgren = entity.getZgren();
        if (zgren != null) {
            stmt.bindString(23, zgren);
        }

        String zgrenId = entity.getZgrenID();
        if (zgrenId != null) {
            stmt.bindString(24, zgrenId);
        }

        String csren = entity.getCsren();
        if (csren != null) {
            stmt.bindString(25, csren);
        }

        String csrenId = entity.getCsrenID();
        if (csrenId != null) {
            stmt.bindString(26, csrenId);
        }

        String jjcd = entity.getJjcd();
        if (jjcd != null) {
            stmt.bindString(27, jjcd);
        }

        String jjcdId = entity.getJjcdID();
        if (jjcdId != null) {
            stmt.bindString(28, jjcdId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor: 0 for a plain query, larger
        // when the row also carries other tables' columns. Only the key column at offset plus 0 is
        // read.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WmaqsgBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 28 consecutive cursor columns starting at offset, in
        // constructor-argument order; with offset 3, type comes from column 4 and jjcdId from
        // column 30. The isNull check on the id matters because getLong on a NULL column returns
        // 0, which would turn a missing key into 0.
        WmaqsgBean entity = new WmaqsgBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // recordId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // time
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // projectId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // projectName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // pici
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // piciId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // jcjd
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // jcjcId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // jcfl
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // jcflId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // jcx
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // jcxId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // jcnr
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // jcnrId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // wtms
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // photo
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // photoDec
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // jcqk
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // jcqkId
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // zgqx
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // zgqxId
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // zgren
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // zgrenId
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // csren
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // csrenId
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // jjcd
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27) // jjcdId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WmaqsgBean entity, int offset) {
        // Refills an existing instance in place, keeping its Java identity, using the same
        // positions as the constructor form. Every setter runs, so a NULL column overwrites the
        // field with null instead of leaving the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProjectID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProjectName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPici(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPiciID(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setJcjd(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setJcjcID(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setJcfl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setJcflID(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setJcx(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setJcxID(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setJcnr(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setJcnrID(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setWtms(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPhoto(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPhotoDec(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setJcqk(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setJcqkID(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setZgqx(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setZgqxID(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setZgren(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setZgrenID(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setCsren(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setCsrenID(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setJjcd(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setJjcdID(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
     }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(WmaqsgBean entity, long rowId) {
        // rowId is the id SQLite produced for the insert; storing it lets later update and delete
        // calls on the same object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(WmaqsgBean entity) {
        // Returns null both for a null entity and for one that has no id yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WmaqsgBean entity) {
        // Dereferences the entity, so it needs a non-null argument; true means an id is set, not
        // that a matching row exists in the table.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run UPDATE statements for this entity, selecting the row by
        // the key from getKey.
        return true;
    }
    
}
