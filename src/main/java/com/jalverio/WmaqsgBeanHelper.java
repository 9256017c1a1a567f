/*
 * Static access to the WmaqsgBean table through LMApplication.getDatabase(). It can list all rows,
 * insert a row, or load, update or delete one row by its long key.
 */
package com.jalverio;

import android.text.TextUtils;

import com.bean.WmaqsgBean;
import com.fenvirex.LMApplication.LMApplication;

import java.util.List;

public class WmaqsgBeanHelper {
    
    public static List<WmaqsgBean> findAll() {
        return LMApplication.getDatabase().getWmaqsgDao().queryBuilder().list();
    }
    
    public static void deleteById(long ID) {
        // Deleting a key that has no row changes nothing.
        LMApplication.getDatabase().getWmaqsgDao().deleteByKey(ID);
    }
    
    public static void insert(WmaqsgBean bean) {
        LMApplication.getDatabase().getWmaqsgDao().insert(bean);
    }
    
    public static WmaqsgBean findById(long ID) {
        WmaqsgBean bean = null;
        if (!TextUtils.isEmpty(ID + "")) {
            // load returns null when no row has that key, so callers must handle a null result.
            bean = (WmaqsgBean) LMApplication.getDatabase().getWmaqsgDao().load(ID);
        }

        return bean;
    }
    
    public static void update(WmaqsgBean bean) {
        // update finds the row by the bean's key, so the bean must come from an earlier load or
        // insert that set it.
        LMApplication.getDatabase().getWmaqsgDao().update(bean);
    }

}
