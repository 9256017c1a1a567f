/*
 * Static access to the ProgressRecordBean table, whose DAO the session calls Wtlb. It can list all
 * rows, insert a row, or load, update or delete one row by its long key.
 */
package com.jalverio;

import android.text.TextUtils;

import com.bean.ProgressRecordBean;
import com.fenvirex.LMApplication.LMApplication;

import java.util.List;

public class WtlbBeanHelper {
    
    public static List<ProgressRecordBean> findAll() {
        return LMApplication.getDatabase().getWtlbDao().queryBuilder().list();
    }
    
    public static void deleteById(long ID) {
        // Deleting a key that has no row changes nothing.
        LMApplication.getDatabase().getWtlbDao().deleteByKey(ID);
    }
    
    public static void insert(ProgressRecordBean bean) {
        LMApplication.getDatabase().getWtlbDao().insert(bean);
    }
    
    public static ProgressRecordBean findById(long ID) {
        ProgressRecordBean bean = null;
        if(!TextUtils.isEmpty(ID+"")) {
            // load returns null when no row has that key, so callers must handle a null result.
            bean = (ProgressRecordBean) LMApplication.getDatabase().getWtlbDao().load(ID);
        }
        
        return bean;
    }
    
    public static void update(ProgressRecordBean bean) {
        // update finds the row by the bean's key, so the bean must come from an earlier load or
        // insert that set it.
        LMApplication.getDatabase().getWtlbDao().update(bean);
    }

}
