/*
 * Static wrappers for the UserinfoBean table via LMApplication.getDatabase(). They can empty the
 * table, insert a row, or list rows whose type property equals a given value.
 */
package com.jalverio;

import com.Dao.UserinfoBeanDao;
import com.bean.UserinfoBean;
import com.fenvirex.LMApplication.LMApplication;

import java.util.List;

public class UserinfoBeanHelper {
    
    public static List<UserinfoBean> findByValue(String value) {
        // Filters on the type property only, and returns an empty list when no row matches.
        return LMApplication.getDatabase().getUserinfoDao().queryBuilder().where(UserinfoBeanDao.Properties.type.eq(value)).list();
    }
    
    public static void deleteAll() {
        LMApplication.getDatabase().getUserinfoDao().deleteAll();
    }
    
    public static void insert(UserinfoBean bean) {
        LMApplication.getDatabase().getUserinfoDao().insert(bean);
    }

}
