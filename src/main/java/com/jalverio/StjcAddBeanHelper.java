/*
 * Static access to the CheckRecordBean table, whose DAO the session calls StjcAdd. It can list all
 * rows, insert a row, or load, update or delete one row by its long key.
 */
package com.jalverio;

import android.text.TextUtils;

import com.bean.CheckRecordBean;
import com.fenvirex.LMApplication.LMApplication;

import java.util.List;

public class StjcAddBeanHelper {
    
    public static List<CheckRecordBean> findAll() {
        return LMApplication.getDatabase().getStjcAddDao().queryBuilder().list();
    }
    
    public static void deleteById(long ID) {
        // Deleting a key that has no row changes nothing.
        LMApplication.getDatabase().getStjcAddDao().deleteByKey(ID);
    }
    
    public static void insert(CheckRecordBean bean) {
        LMApplication.getDatabase().getStjcAddDao().insert(bean);
    }
    
    public static CheckRecordBean findById(long ID) {
        CheckRecordBean bean = null;
        if(!TextUtils.isEmpty(ID+"")) {
            // load returns null when no row has that key, so callers must handle a null result.
            bean = (CheckRecordBean) LMApplication.getDatabase().getStjcAddDao().load(ID);
        }
        
        return bean;
    }
    
    public static void update(CheckRecordBean bean) {
        // update finds the row by the bean's key, so the bean must come from an earlier load or
        // insert that set it.
        LMApplication.getDatabase().getStjcAddDao().update(bean);
    }

}
