/*
 * Static wrappers for the BuildInfoTNBean table, reached through LMApplication.getDatabase().
 * deleteAll empties the table, insert adds one row, and findAll reads every row into a list.
 */
package com.jalverio;

import com.bean.BuildInfoTNBean;
import com.fenvirex.LMApplication.LMApplication;

import java.util.List;

public class BuildInfoTNHelper {
    
    public static void deleteAll() {
        LMApplication.getDatabase().getBuildInfoTNDao().deleteAll();
    }
    
    public static void insert(BuildInfoTNBean bean) {
        LMApplication.getDatabase().getBuildInfoTNDao().insert(bean);
    }
    
    public static List<BuildInfoTNBean> findAll() {
        return LMApplication.getDatabase().getBuildInfoTNDao().queryBuilder().list();
    }

}
