/*
 * Static wrappers for the CheckInfo table via LMApplication.getDatabase(). They can empty the
 * table, insert a row, or list rows by parent id.
 */
package com.jalverio;

import com.Dao.WmCheckListBeanDao;
import com.bean.CheckInfo;
import com.fenvirex.LMApplication.LMApplication;

import java.util.List;

public class WmCheckListBeanHelper {
    
    public static List<CheckInfo> findByValue(String value) {
        // Matches value against the parentId property, so the result holds the rows under that one
        // parent, or is empty.
        return LMApplication.getDatabase().getWmCheckListDao().queryBuilder().where(WmCheckListBeanDao.Properties.parentId.eq(value)).list();
    }
    
    public static void deleteAll() {
        LMApplication.getDatabase().getWmCheckListDao().deleteAll();
    }
    
    public static void insert(CheckInfo bean) {
        LMApplication.getDatabase().getWmCheckListDao().insert(bean);
    }

}
