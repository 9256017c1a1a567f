/*
 * Persists CheckRecordBean objects in the SQLite table STJC_ADD_BEAN through greenDAO's
 * AbstractDao, which calls these overrides on insert, query, refresh, update and delete. This DAO
 * has a Long key backed by the auto-incrementing _id column. bindValues writes the key when it is
 * present, updateKeyAfterInsert copies the generated row id back into the entity, and getKey,
 * hasKey and readKey expose it. The 29 columns keep one order everywhere, so Property ordinal n is
 * cursor column offset + n and bind slot n + 1.
 */
package com.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bean.CheckRecordBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Records are identified by their Long id, so an entity whose id is null has no key until an
 * insert assigns one.
 */
public class StjcAddBeanDao extends AbstractDao<CheckRecordBean, Long> {
    /**
     * createTable and dropTable write this same table name as literal strings, so renaming the
     * table means changing all three places.
     */
    public static final String TABLENAME = "STJC_ADD_BEAN";

    /**
     * Each Property records its ordinal, Java type, field name, primary-key flag and column name.
     * Only id sets the primary-key flag and is a Long; all the others are String.
     */
    public static class Properties {
        /**
         * The column is named _id, not ID, and because it is declared INTEGER PRIMARY KEY it is
         * SQLite's rowid.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property saveFlag = new Property(1, String.class, "saveFlag", false, "SAVE_FLAG");
        public final static Property draftFlag = new Property(2, String.class, "draftFlag", false, "DRAFT_FLAG");
        public final static Property saveDate = new Property(3, String.class, "saveDate", false, "SAVE_DATE");
        public final static Property projectId = new Property(4, String.class, "projectId", false, "PROJECT_ID");
        public final static Property projectName = new Property(5, String.class, "projectName", false, "PROJECT_NAME");
        public final static Property batchName = new Property(6, String.class, "batchName", false, "BATCH_NAME");
        public final static Property batchId = new Property(7, String.class, "batchId", false, "BATCH_ID");
        public final static Property roomName = new Property(8, String.class, "roomName", false, "ROOM_NAME");
        public final static Property roomId = new Property(9, String.class, "roomId", false, "ROOM_ID");
        public final static Property areaName = new Property(10, String.class, "areaName", false, "AREA_NAME");
        public final static Property roomImage = new Property(11, String.class, "roomImage", false, "ROOM_IMAGE");
        public final static Property contentName = new Property(12, String.class, "contentName", false, "CONTENT_NAME");
        public final static Property contentId = new Property(13, String.class, "contentId", false, "CONTENT_ID");
        public final static Property standard = new Property(14, String.class, "standard", false, "STANDARD");
        public final static Property problem = new Property(15, String.class, "problem", false, "PROBLEM");
        public final static Property photos = new Property(16, String.class, "photos", false, "PHOTOS");
        public final static Property photoDescriptions = new Property(17, String.class, "photoDescriptions", false, "PHOTO_DESCRIPTIONS");
        public final static Property checkStatusName = new Property(18, String.class, "checkStatusName", false, "CHECK_STATUS_NAME");
        public final static Property checkStatus = new Property(19, String.class, "checkStatus", false, "CHECK_STATUS");
        public final static Property termDateName = new Property(20, String.class, "termDateName", false, "TERM_DATE_NAME");
        public final static Property termDate = new Property(21, String.class, "termDate", false, "TERM_DATE");
        public final static Property rectifierName = new Property(22, String.class, "rectifierName", false, "RECTIFIER_NAME");
        public final static Property rectifierId = new Property(23, String.class, "rectifierId", false, "RECTIFIER_ID");
        public final static Property ccUserName = new Property(24, String.class, "ccUserName", false, "CC_USER_NAME");
        public final static Property ccUserId = new Property(25, String.class, "ccUserId", false, "CC_USER_ID");
        public final static Property emergencyName = new Property(26, String.class, "emergencyName", false, "EMERGENCY_NAME");
        public final static Property emergency = new Property(27, String.class, "emergency", false, "EMERGENCY");
        /**
         * areaType is the last column, at ordinal 28, so a full row spans cursor columns offset to
         * offset + 28 and bind slots 1 to 29.
         */
        public final static Property areaType = new Property(28, String.class, "areaType", false, "AREA_TYPE");
    }

    public StjcAddBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists false, SQLite reports an error if the table already exists; passing true
     * makes the call do nothing in that case.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any ever used in this table, so ids
        // of deleted rows are not reused. Every other column is nullable TEXT, including fields
        // such as saveDate and projectId, so the database applies no type or range check to them.
        db.execSQL("CREATE TABLE " + constraint + "\"STJC_ADD_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SAVE_FLAG\" TEXT," + // 1: saveFlag
                "\"DRAFT_FLAG\" TEXT," + // 2: draftFlag
                "\"SAVE_DATE\" TEXT," + // 3: saveDate
                "\"PROJECT_ID\" TEXT," + // 4: projectId
                "\"PROJECT_NAME\" TEXT," + // 5: projectName
                "\"BATCH_NAME\" TEXT," + // 6: batchName
                "\"BATCH_ID\" TEXT," + // 7: batchId
                "\"ROOM_NAME\" TEXT," + // 8: roomName
                "\"ROOM_ID\" TEXT," + // 9: roomId
                "\"AREA_NAME\" TEXT," + // 10: areaName
                "\"ROOM_IMAGE\" TEXT," + // 11: roomImage
                "\"CONTENT_NAME\" TEXT," + // 12: contentName
                "\"CONTENT_ID\" TEXT," + // 13: contentId
                "\"STANDARD\" TEXT," + // 14: standard
                "\"PROBLEM\" TEXT," + // 15: problem
                "\"PHOTOS\" TEXT," + // 16: photos
                "\"PHOTO_DESCRIPTIONS\" TEXT," + // 17: photoDescriptions
                "\"CHECK_STATUS_NAME\" TEXT," + // 18: checkStatusName
                "\"CHECK_STATUS\" TEXT," + // 19: checkStatus
                "\"TERM_DATE_NAME\" TEXT," + // 20: termDateName
                "\"TERM_DATE\" TEXT," + // 21: termDate
                "\"RECTIFIER_NAME\" TEXT," + // 22: rectifierName
                "\"RECTIFIER_ID\" TEXT," + // 23: rectifierId
                "\"CC_USER_NAME\" TEXT," + // 24: ccUserName
                "\"CC_USER_ID\" TEXT," + // 25: ccUserId
                "\"EMERGENCY_NAME\" TEXT," + // 26: emergencyName
                "\"EMERGENCY\" TEXT," + // 27: emergency
                "\"AREA_TYPE\" TEXT);"); // 28: areaType
    }

    /**
     * With ifExists false, dropping a missing table is an SQLite error. Dropping the table removes
     * all saved records.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STJC_ADD_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity. clearBindings runs first because
     * greenDAO reuses compiled statements, and each null field is skipped so its slot stays NULL
     * rather than keeping the value bound for a previous entity.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CheckRecordBean entity) {
        stmt.clearBindings();

        // A null id leaves slot 1 NULL, which for an INTEGER PRIMARY KEY makes SQLite generate the
        // next id. A non-null id is bound as given, so with a plain insert it must not match an
        // existing row.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // From here on, each String field goes to slot ordinal + 1; for example, saveFlag at
        // ordinal 1 goes to slot 2.
        String saveFlag = entity.getSaveFlag();
        if (saveFlag != null) {
            stmt.bindString(2, saveFlag);
        }

        String draftFlag = entity.getDraftFlag();
        if (draftFlag != null) {
            stmt.bindString(3, draftFlag);
        }

        String saveDate = entity.getSaveDate();
        if (saveDate != null) {
            stmt.bindString(4, saveDate);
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

        String roomName = entity.getRoomName();
        if (roomName != null) {
            stmt.bindString(9, roomName);
        }

        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(10, roomId);
        }

        String areaName = entity.getAreaName();
        if (areaName != null) {
            stmt.bindString(11, areaName);
        }

        String roomImage = entity.getRoomImage();
        if (roomImage != null) {
            stmt.bindString(12, roomImage);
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

        // photos and photoDescriptions are each stored as a single TEXT value exactly as the
        // entity returns them, with no splitting or encoding here.
        String photos = entity.getPhotos();
        if (photos != null) {
            stmt.bindString(17, photos);
        }

        String photoDescriptions = entity.getPhotoDescriptions();
        if (photoDescriptions != null) {
            stmt.bindString(18, photoDescriptions);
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

        String rectifierName = entity.getRectifierName();
        if (rectifierName != null) {
            stmt.bindString(23, rectifierName);
        }

        String rectifierId = entity.getRectifierId();
        if (rectifierId != null) {
            stmt.bindString(24, rectifierId);
        }

        String ccUserName = entity.getCcUserName();
        if (ccUserName != null) {
            stmt.bindString(25, ccUserName);
        }

        String ccUserId = entity.getCcUserId();
        if (ccUserId != null) {
            stmt.bindString(26, ccUserId);
        }

        String emergencyName = entity.getEmergencyName();
        if (emergencyName != null) {
            stmt.bindString(27, emergencyName);
        }

        String emergency = entity.getEmergency();
        if (emergency != null) {
            stmt.bindString(28, emergency);
        }

        // Slot 29 is areaType, ordinal 28 plus one. Adding a column means adding a Property, a
        // createTable entry, a bind call and cursor reads, all with matching numbers.
        String areaType = entity.getAreaType();
        if (areaType != null) {
            stmt.bindString(29, areaType);
        }
    }

    /**
     * The Android SQLiteStatement overload wraps the statement and delegates, so the binding rules
     * live in one place.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CheckRecordBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Reads only the key column at offset + 0, returning null when it is NULL, which lets the
     * library get a row's key without building the whole entity.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity from one cursor row starting at column offset, which is non-zero when
     * other columns come first in the cursor. For example, with offset 3 the id is read from
     * column 3 and areaType from column 31. Each NULL column becomes a null field, so a partly
     * filled record loads without errors.
     */
    @Override
    public CheckRecordBean readEntity(Cursor cursor, int offset) {
        // The argument order must match the CheckRecordBean constructor's parameter order. All
        // arguments after the first are Strings, so a swap would still compile but would mix up
        // fields.
        CheckRecordBean entity = new CheckRecordBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // saveFlag
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // draftFlag
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // saveDate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // projectId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // projectName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // batchName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // batchId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // roomName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // roomId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // areaName
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // roomImage
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // contentName
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // contentId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // standard
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // problem
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // photos
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // photoDescriptions
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // checkStatusName
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // checkStatus
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // termDateName
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // termDate
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // rectifierName
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // rectifierId
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // ccUserName
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // ccUserId
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // emergencyName
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // emergency
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28) // areaType
        );
        return entity;
    }

    /**
     * Refreshes an existing entity in place, overwriting all 29 fields including the id. Fields
     * whose column is NULL are set to null rather than left unchanged.
     */
    @Override
    public void readEntity(Cursor cursor, CheckRecordBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSaveFlag(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDraftFlag(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSaveDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProjectId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProjectName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBatchName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBatchId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRoomName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRoomId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAreaName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRoomImage(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setContentName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setContentId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setStandard(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setProblem(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPhotos(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPhotoDescriptions(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCheckStatusName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setCheckStatus(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setTermDateName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setTermDate(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setRectifierName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setRectifierId(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setCcUserName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setCcUserId(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setEmergencyName(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setEmergency(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setAreaType(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
    }

    /**
     * Called after an insert with the row id SQLite assigned. Writing it into the entity gives the
     * entity a key, so later update or delete calls can find its row, and the same value is
     * returned as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(CheckRecordBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Null-safe: a null entity yields null, and so does an entity whose id is still unset.
     */
    @Override
    public Long getKey(CheckRecordBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences the entity, so it expects a non-null argument. It returns
     * true once an id has been set, either by hand or by updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(CheckRecordBean entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells the library that the entity's fields may be set after construction,
     * which updateKeyAfterInsert relies on to store the new id.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
