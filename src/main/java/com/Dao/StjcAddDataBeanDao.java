/*
 * Maps DataRecordBean objects to rows of the STJC_ADD_DATA_BEAN SQLite table through greenDAO's
 * AbstractDao. The table has an auto-incremented Long _id key and 29 nullable TEXT columns.
 * createTable and dropTable manage the schema, bindValues copies an entity's fields into a
 * prepared statement for writes, and the two readEntity methods either build an entity from a
 * cursor row or refresh an existing one. One column order ties these together: Properties
 * ordinals, the CREATE TABLE list, the 1-based bind positions and the 0-based cursor indexes must
 * all agree, so adding or moving a field means editing each of them. After an insert,
 * updateKeyAfterInsert writes the generated row id back into the entity.
 */
package com.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bean.DataRecordBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The generic arguments fix the entity type as DataRecordBean and the key type as Long, which must
 * match the Java type of id in Properties and in readKey.
 */
public class StjcAddDataBeanDao extends AbstractDao<DataRecordBean, Long> {
    /**
     * Must equal the quoted table name in createTable and dropTable; that SQL spells the name out
     * rather than using this constant, so a rename has to touch all three places.
     */
    public static final String TABLENAME = "STJC_ADD_DATA_BEAN";

    /**
     * Each Property gives the ordinal, Java type, entity field name, primary-key flag and column
     * name. The ordinal must equal the column's position in the CREATE TABLE list and the cursor
     * index it is read back from.
     */
    public static class Properties {
        /**
         * This is the only property flagged as primary key, and its column is named _id. It is a
         * Long object, so an entity that was never inserted can carry null until the database
         * assigns an id.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property status = new Property(1, String.class, "status", false, "STATUS");
        public final static Property dataType = new Property(2, String.class, "dataType", false, "DATA_TYPE");
        /**
         * Stored as TEXT like every non-key column, so any SQL comparison or ordering on
         * CREATE_DATE compares strings, not calendar dates.
         */
        public final static Property createDate = new Property(3, String.class, "createDate", false, "CREATE_DATE");
        public final static Property projectId = new Property(4, String.class, "projectId", false, "PROJECT_ID");
        public final static Property projectName = new Property(5, String.class, "projectName", false, "PROJECT_NAME");
        public final static Property batchName = new Property(6, String.class, "batchName", false, "BATCH_NAME");
        public final static Property batchId = new Property(7, String.class, "batchId", false, "BATCH_ID");
        public final static Property areaLabel = new Property(8, String.class, "areaLabel", false, "AREA_LABEL");
        public final static Property posName = new Property(9, String.class, "posName", false, "POS_NAME");
        public final static Property posId = new Property(10, String.class, "posId", false, "POS_ID");
        public final static Property houseTypeImage = new Property(11, String.class, "houseTypeImage", false, "HOUSE_TYPE_IMAGE");
        public final static Property contentName = new Property(12, String.class, "contentName", false, "CONTENT_NAME");
        public final static Property contentId = new Property(13, String.class, "contentId", false, "CONTENT_ID");
        public final static Property standard = new Property(14, String.class, "standard", false, "STANDARD");
        public final static Property problem = new Property(15, String.class, "problem", false, "PROBLEM");
        public final static Property problemPhoto = new Property(16, String.class, "problemPhoto", false, "PROBLEM_PHOTO");
        public final static Property problemDescription = new Property(17, String.class, "problemDescription", false, "PROBLEM_DESCRIPTION");
        public final static Property checkStatusName = new Property(18, String.class, "checkStatusName", false, "CHECK_STATUS_NAME");
        public final static Property checkStatus = new Property(19, String.class, "checkStatus", false, "CHECK_STATUS");
        public final static Property termDateName = new Property(20, String.class, "termDateName", false, "TERM_DATE_NAME");
        public final static Property termDate = new Property(21, String.class, "termDate", false, "TERM_DATE");
        public final static Property rectificationName = new Property(22, String.class, "rectificationName", false, "RECTIFICATION_NAME");
        public final static Property rectificationId = new Property(23, String.class, "rectificationId", false, "RECTIFICATION_ID");
        public final static Property cuserName = new Property(24, String.class, "cuserName", false, "CUSER_NAME");
        public final static Property cuserId = new Property(25, String.class, "cuserId", false, "CUSER_ID");
        public final static Property emergencyName = new Property(26, String.class, "emergencyName", false, "EMERGENCY_NAME");
        public final static Property emergency = new Property(27, String.class, "emergency", false, "EMERGENCY");
        public final static Property areaType = new Property(28, String.class, "areaType", false, "AREA_TYPE");
        /**
         * This is the last ordinal, 29; the field is bound at statement position 30 and read from
         * cursor index offset + 29.
         */
        public final static Property data = new Property(29, String.class, "data", false, "DATA");
    }

    /**
     * Passes both arguments straight to AbstractDao; this class keeps no fields of its own beyond
     * the static constants.
     */
    public StjcAddDataBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Issues a single CREATE TABLE statement. With ifNotExists true, the SQL begins CREATE TABLE
     * IF NOT EXISTS "STJC_ADD_DATA_BEAN" and leaves an existing table as it is. With false, SQLite
     * reports an error when the table already exists.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id carries a constraint: INTEGER PRIMARY KEY AUTOINCREMENT makes it the SQLite row
        // id, so inserting NULL there yields an id larger than any used before in this table, even
        // after deletions. Every other column accepts NULL and duplicate values.
        db.execSQL("CREATE TABLE " + constraint + "\"STJC_ADD_DATA_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"STATUS\" TEXT," + // 1: status
                "\"DATA_TYPE\" TEXT," + // 2: dataType
                "\"CREATE_DATE\" TEXT," + // 3: createDate
                "\"PROJECT_ID\" TEXT," + // 4: projectId
                "\"PROJECT_NAME\" TEXT," + // 5: projectName
                "\"BATCH_NAME\" TEXT," + // 6: batchName
                "\"BATCH_ID\" TEXT," + // 7: batchId
                "\"AREA_LABEL\" TEXT," + // 8: areaLabel
                "\"POS_NAME\" TEXT," + // 9: posName
                "\"POS_ID\" TEXT," + // 10: posId
                "\"HOUSE_TYPE_IMAGE\" TEXT," + // 11: houseTypeImage
                "\"CONTENT_NAME\" TEXT," + // 12: contentName
                "\"CONTENT_ID\" TEXT," + // 13: contentId
                "\"STANDARD\" TEXT," + // 14: standard
                "\"PROBLEM\" TEXT," + // 15: problem
                "\"PROBLEM_PHOTO\" TEXT," + // 16: problemPhoto
                "\"PROBLEM_DESCRIPTION\" TEXT," + // 17: problemDescription
                "\"CHECK_STATUS_NAME\" TEXT," + // 18: checkStatusName
                "\"CHECK_STATUS\" TEXT," + // 19: checkStatus
                "\"TERM_DATE_NAME\" TEXT," + // 20: termDateName
                "\"TERM_DATE\" TEXT," + // 21: termDate
                "\"RECTIFICATION_NAME\" TEXT," + // 22: rectificationName
                "\"RECTIFICATION_ID\" TEXT," + // 23: rectificationId
                "\"CUSER_NAME\" TEXT," + // 24: cuserName
                "\"CUSER_ID\" TEXT," + // 25: cuserId
                "\"EMERGENCY_NAME\" TEXT," + // 26: emergencyName
                "\"EMERGENCY\" TEXT," + // 27: emergency
                "\"AREA_TYPE\" TEXT," + // 28: areaType
                "\"DATA\" TEXT);"); // 29: data
    }

    /**
     * Removes the table together with all its rows. ifExists true produces DROP TABLE IF EXISTS
     * "STJC_ADD_DATA_BEAN", which does nothing when the table is absent; false makes a missing
     * table an error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STJC_ADD_DATA_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Fills the statement for one entity. Field n of the Properties list goes to bind position n +
     * 1, because statement parameters start at 1 while ordinals start at 0. A field that is null
     * is simply not bound.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DataRecordBean entity) {
        // The same prepared statement can be reused for successive entities. After clearing, every
        // position that the null checks below skip holds SQL NULL instead of the previous entity's
        // value.
        stmt.clearBindings();

        // When id is null, position 1 stays NULL and the AUTOINCREMENT key lets SQLite pick the id
        // on insert. A non-null id is written as given, so it conflicts with any existing row that
        // already has that _id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(2, status);
        }

        String dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindString(3, dataType);
        }

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(4, createDate);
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

        String areaLabel = entity.getAreaLabel();
        if (areaLabel != null) {
            stmt.bindString(9, areaLabel);
        }

        String posName = entity.getPosName();
        if (posName != null) {
            stmt.bindString(10, posName);
        }

        String posId = entity.getPosId();
        if (posId != null) {
            stmt.bindString(11, posId);
        }

        String houseTypeImage = entity.getHouseTypeImage();
        if (houseTypeImage != null) {
            stmt.bindString(12, houseTypeImage);
        }

        String contentName = entity.getContentName();
        if (contentName != null) {
            stmt.bindString(13, contentName);
        }

        String contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindString(14, contentId);
        }

        String standard = entity.getStandard();
        if (standard != null) {
            stmt.bindString(15, standard);
        }

        String problem = entity.getProblem();
        if (problem != null) {
            stmt.bindString(16, problem);
        }

        String problemPhoto = entity.getProblemPhoto();
        if (problemPhoto != null) {
            stmt.bindString(17, problemPhoto);
        }

        String problemDescription = entity.getProblemDescription();
        if (problemDescription != null) {
            stmt.bindString(18, problemDescription);
        }

        String checkStatusName = entity.getCheckStatusName();
        if (checkStatusName != null) {
            stmt.bindString(19, checkStatusName);
        }

        String checkStatus = entity.getCheckStatus();
        if (checkStatus != null) {
            stmt.bindString(20, checkStatus);
        }

        String termDateName = entity.getTermDateName();
        if (termDateName != null) {
            stmt.bindString(21, termDateName);
        }

        String termDate = entity.getTermDate();
        if (termDate != null) {
            stmt.bindString(22, termDate);
        }

        String rectificationName = entity.getRectificationName();
        if (rectificationName != null) {
            stmt.bindString(23, rectificationName);
        }

        String rectificationId = entity.getRectificationId();
        if (rectificationId != null) {
            stmt.bindString(24, rectificationId);
        }

        String cuserName = entity.getCuserName();
        if (cuserName != null) {
            stmt.bindString(25, cuserName);
        }

        String cuserId = entity.getCuserId();
        if (cuserId != null) {
            stmt.bindString(26, cuserId);
        }

        String emergencyName = entity.getEmergencyName();
        if (emergencyName != null) {
            stmt.bindString(27, emergencyName);
        }

        String emergency = entity.getEmergency();
        if (emergency != null) {
            stmt.bindString(28, emergency);
        }

        String areaType = entity.getAreaType();
        if (areaType != null) {
            stmt.bindString(29, areaType);
        }

        // This is the last field; position 30 is ordinal 29 plus one and is the highest parameter
        // in the statement.
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(30, data);
        }
    }

    /**
     * Entry point for Android's SQLiteStatement. Wrapping it in StandardDatabaseStatement lets
     * both overloads share the one binding body above, so field changes only need editing there.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DataRecordBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Returns only the row's primary key, read from cursor index offset; a NULL there comes back
     * as null, not 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity from the row whose first column sits at cursor index offset. For offset
     * 0, _id is read from column 0 and data from column 29; for offset 5, the same fields come
     * from columns 5 and 34.
     */
    @Override
    public DataRecordBean readEntity(Cursor cursor, int offset) {
        // The arguments are positional, so their order must match both the DataRecordBean
        // constructor and the column order. Each isNull check keeps SQL NULL as Java null instead
        // of relying on what getLong or getString return for NULL, which Android leaves
        // implementation-defined.
        DataRecordBean entity = new DataRecordBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // status
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dataType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // createDate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // projectId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // projectName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // batchName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // batchId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // areaLabel
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // posName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // posId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // houseTypeImage
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // contentName
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // contentId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // standard
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // problem
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // problemPhoto
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // problemDescription
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // checkStatusName
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // checkStatus
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // termDateName
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // termDate
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // rectificationName
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // rectificationId
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // cuserName
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // cuserId
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // emergencyName
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // emergency
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // areaType
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29) // data
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity, id included, from the row at offset. It uses
     * the same column order as the constructor-based readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, DataRecordBean entity, int offset) {
        // The setters run in ordinal order, and each one replaces the old value, so a NULL column
        // clears the field rather than keeping what the entity held before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStatus(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDataType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProjectId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProjectName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBatchName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBatchId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAreaLabel(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPosName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPosId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setHouseTypeImage(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setContentName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setContentId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setStandard(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setProblem(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setProblemPhoto(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setProblemDescription(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCheckStatusName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setCheckStatus(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setTermDateName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setTermDate(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setRectificationName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setRectificationId(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setCuserName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setCuserId(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setEmergencyName(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setEmergency(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setAreaType(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setData(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
    }

    /**
     * Receives the row id SQLite returned for the insert; because _id is INTEGER PRIMARY KEY, that
     * row id is the key itself. Example: an entity inserted with id null that lands in row 7 gets
     * setId(7), and 7 is returned as its key.
     */
    @Override
    protected final Long updateKeyAfterInsert(DataRecordBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Tolerates a null entity and returns null for it; otherwise it returns the id, which stays
     * null until the caller or an insert sets it.
     */
    @Override
    public Long getKey(DataRecordBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once id is set, either by the caller or by updateKeyAfterInsert. The entity must not be
     * null here, because getId is called on it directly.
     */
    @Override
    public boolean hasKey(DataRecordBean entity) {
        return entity.getId() != null;
    }

    /**
     * Always true: the three-argument readEntity refreshes an existing DataRecordBean through its
     * setters.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
