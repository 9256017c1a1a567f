/*
 * Static access to the DataRecordBean table, whose DAO the session calls StjcAddData. It can list
 * all rows, insert a row, or load, update or delete one row by its long key.
 */
package com.jalverio;

import android.text.TextUtils;

import com.bean.DataRecordBean;
import com.fenvirex.LMApplication.LMApplication;

import java.util.List;

public class StjcAddDataBeanHelper {
    
    public static List<DataRecordBean> findAll() {
        return LMApplication.getDatabase().getStjcAddDataDao().queryBuilder().list();
    }
    
    public static void deleteById(long ID) {
        // Deleting a key that has no row changes nothing.
        LMApplication.getDatabase().getStjcAddDataDao().deleteByKey(ID);
    }
    
    public static void insert(DataRecordBean bean) {
        LMApplication.getDatabase().getStjcAddDataDao().insert(bean);
    }
    
    public static DataRecordBean findById(long ID) {
        DataRecordBean bean = null;
        if(!TextUtils.isEmpty(ID+"")) {
            // load returns null when no row has that key, so callers must handle a null result.
            bean = (DataRecordBean) LMApplication.getDatabase().getStjcAddDataDao().load(ID);
        }
        
        return bean;
    }
    
    public static void update(DataRecordBean bean) {
        // update finds the row by the bean's key, so the bean must come from an earlier load or
        // insert that set it.
        LMApplication.getDatabase().getStjcAddDataDao().update(bean);
    }

}
