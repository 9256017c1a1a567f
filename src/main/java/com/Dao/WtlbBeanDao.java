/*
 * Maps ProgressRecordBean objects to the WTLB_BEAN table, which has an auto-incremented Long _id
 * key plus 19 nullable TEXT columns. createTable and dropTable handle the schema, bindValues
 * copies the entity into a prepared statement for writes, and the two readEntity methods either
 * build a new entity from a cursor row or overwrite an existing one. Every method relies on the
 * same column order: ordinal n is bind position n + 1 and cursor index offset + n. A field that is
 * added or moved must therefore be changed in Properties, the CREATE TABLE list, bindValues and
 * both readers together. updateKeyAfterInsert copies the generated row id back into the entity, so
 * hasKey and getKey see it.
 */
package com.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bean.ProgressRecordBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The Long key type must agree with the Long id read by readKey and returned by getKey.
 */
public class WtlbBeanDao extends AbstractDao<ProgressRecordBean, Long> {
    /**
     * Keep this equal to the name quoted in createTable and dropTable, which repeat it as a
     * literal.
     */
    public static final String TABLENAME = "WTLB_BEAN";

    public static class Properties {
        /**
         * This is the sole primary key, stored in _id; as a Long object it can be null for an
         * entity that has not been inserted.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property type = new Property(1, String.class, "type", false, "TYPE");
        /**
         * DATE, START_DATE and END_DATE are TEXT columns, so SQL comparisons on them are string
         * comparisons. They sort as dates when every value uses one fixed-width, year-first
         * format.
         */
        public final static Property date = new Property(2, String.class, "date", false, "DATE");
        public final static Property clientId = new Property(3, String.class, "clientId", false, "CLIENT_ID");
        public final static Property projectId = new Property(4, String.class, "projectId", false, "PROJECT_ID");
        public final static Property projectName = new Property(5, String.class, "projectName", false, "PROJECT_NAME");
        public final static Property batchName = new Property(6, String.class, "batchName", false, "BATCH_NAME");
        public final static Property batchId = new Property(7, String.class, "batchId", false, "BATCH_ID");
        public final static Property itemName = new Property(8, String.class, "itemName", false, "ITEM_NAME");
        public final static Property itemId = new Property(9, String.class, "itemId", false, "ITEM_ID");
        public final static Property startDate = new Property(10, String.class, "startDate", false, "START_DATE");
        public final static Property endDate = new Property(11, String.class, "endDate", false, "END_DATE");
        public final static Property overdue = new Property(12, String.class, "overdue", false, "OVERDUE");
        public final static Property problem = new Property(13, String.class, "problem", false, "PROBLEM");
        public final static Property stateName = new Property(14, String.class, "stateName", false, "STATE_NAME");
        public final static Property state = new Property(15, String.class, "state", false, "STATE");
        public final static Property cuserName = new Property(16, String.class, "cuserName", false, "CUSER_NAME");
        public final static Property cuserId = new Property(17, String.class, "cuserId", false, "CUSER_ID");
        public final static Property problemPhoto = new Property(18, String.class, "problemPhoto", false, "PROBLEM_PHOTO");
        public final static Property photoDes = new Property(19, String.class, "photoDes", false, "PHOTO_DES");
    }

    public WtlbBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * ifNotExists true produces CREATE TABLE IF NOT EXISTS "WTLB_BEAN" and leaves an existing
     * table alone; false makes an existing table an error.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id means ids handed out for NULL inserts keep rising, and a deleted
        // row's id is not reused.
        db.execSQL("CREATE TABLE " + constraint + "\"WTLB_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE\" TEXT," + // 1: type
                "\"DATE\" TEXT," + // 2: date
                "\"CLIENT_ID\" TEXT," + // 3: clientId
                "\"PROJECT_ID\" TEXT," + // 4: projectId
                "\"PROJECT_NAME\" TEXT," + // 5: projectName
                "\"BATCH_NAME\" TEXT," + // 6: batchName
                "\"BATCH_ID\" TEXT," + // 7: batchId
                "\"ITEM_NAME\" TEXT," + // 8: itemName
                "\"ITEM_ID\" TEXT," + // 9: itemId
                "\"START_DATE\" TEXT," + // 10: startDate
                "\"END_DATE\" TEXT," + // 11: endDate
                "\"OVERDUE\" TEXT," + // 12: overdue
                "\"PROBLEM\" TEXT," + // 13: problem
                "\"STATE_NAME\" TEXT," + // 14: stateName
                "\"STATE\" TEXT," + // 15: state
                "\"CUSER_NAME\" TEXT," + // 16: cuserName
                "\"CUSER_ID\" TEXT," + // 17: cuserId
                "\"PROBLEM_PHOTO\" TEXT," + // 18: problemPhoto
                "\"PHOTO_DES\" TEXT);"); // 19: photoDes
    }

    /**
     * Deletes the table with all its rows; ifExists true turns a missing table into a no-op
     * instead of an error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WTLB_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Writes the entity into the statement, one position per column, and skips nulls. Example:
     * photoDes, ordinal 19, is bound at position 20, the last parameter.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ProgressRecordBean entity) {
        // A prepared statement may be reused, so without this a skipped null field would keep the
        // value bound for the previous entity.
        stmt.clearBindings();

        // A null id leaves position 1 as NULL, so SQLite generates the key. A set id is inserted
        // as is and must not collide with an existing _id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(3, date);
        }

        String clientId = entity.getClientId();
        if (clientId != null) {
            stmt.bindString(4, clientId);
        }

        String projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindString(5, projectId);
        }

        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(6, projectName);
        }

        String batchName = entity.getBatchName();
        if (batchName != null) {
            stmt.bindString(7, batchName);
        }

        String batchId = entity.getBatchId();
        if (batchId != null) {
            stmt.bindString(8, batchId);
        }

        String itemName = entity.getItemName();
        if (itemName != null) {
            stmt.bindString(9, itemName);
        }

        String itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindString(10, itemId);
        }

        String startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindString(11, startDate);
        }

        String endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindString(12, endDate);
        }

        String overdue = entity.getOverdue();
        if (overdue != null) {
            stmt.bindString(13, overdue);
        }

        String problem = entity.getProblem();
        if (problem != null) {
            stmt.bindString(14, problem);
        }

        String stateName = entity.getStateName();
        if (stateName != null) {
            stmt.bindString(15, stateName);
        }

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(16, state);
        }

        String cuserName = entity.getCuserName();
        if (cuserName != null) {
            stmt.bindString(17, cuserName);
        }

        String cuserId = entity.getCuserId();
        if (cuserId != null) {
            stmt.bindString(18, cuserId);
        }

        String problemPhoto = entity.getProblemPhoto();
        if (problemPhoto != null) {
            stmt.bindString(19, problemPhoto);
        }

        String photoDes = entity.getPhotoDes();
        if (photoDes != null) {
            stmt.bindString(20, photoDes);
        }
    }

    /**
     * Adapts Android's SQLiteStatement to greenDAO's DatabaseStatement so both overloads share the
     * binding code above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ProgressRecordBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Reads only the key from cursor index offset; SQL NULL is returned as null rather than as a
     * number.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Creates a new entity from the row whose columns begin at cursor index offset. With offset 3,
     * _id comes from column 3 and photoDes from column 22.
     */
    @Override
    public ProgressRecordBean readEntity(Cursor cursor, int offset) {
        // The arguments are passed positionally, so their order must match the ProgressRecordBean
        // constructor and the column order. The isNull check on each one keeps NULL as null.
        ProgressRecordBean entity = new ProgressRecordBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // date
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // clientId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // projectId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // projectName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // batchName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // batchId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // itemName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // itemId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // startDate
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // endDate
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // overdue
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // problem
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // stateName
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // state
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // cuserName
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // cuserId
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // problemPhoto
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // photoDes
        );
        return entity;
    }

    /**
     * Refreshes an existing entity: every field, id included, is overwritten from the row, and a
     * NULL column sets the field to null.
     */
    @Override
    public void readEntity(Cursor cursor, ProgressRecordBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setClientId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProjectId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProjectName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBatchName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBatchId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setItemName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setItemId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStartDate(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setEndDate(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setOverdue(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setProblem(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setStateName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setState(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCuserName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCuserId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setProblemPhoto(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setPhotoDes(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
    }

    /**
     * rowId is the id SQLite assigned, and since _id is INTEGER PRIMARY KEY it equals the key. An
     * entity inserted with id null into row 12 leaves here with id 12, and 12 is returned.
     */
    @Override
    protected final Long updateKeyAfterInsert(ProgressRecordBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity, and also for an entity that has no id yet.
     */
    @Override
    public Long getKey(ProgressRecordBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this calls getId directly, so entity must not be null. It returns true once
     * an id has been set by the caller or by updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(ProgressRecordBean entity) {
        return entity.getId() != null;
    }

    /**
     * Always true: the three-argument readEntity overwrites fields through setters on an existing
     * instance.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
