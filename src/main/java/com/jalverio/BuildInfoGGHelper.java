/*
 * Static wrappers for the BuildInfoGGBean table, reached through LMApplication.getDatabase().
 * deleteAll empties the table, insert adds one row, and findAll reads every row into a list.
 */
package com.jalverio;

import com.bean.BuildInfoGGBean;
import com.fenvirex.LMApplication.LMApplication;

import java.util.List;

public class BuildInfoGGHelper {
    
    public static void deleteAll() {
        LMApplication.getDatabase().getBuildInfoGGDao().deleteAll();
    }
    
    public static void insert(BuildInfoGGBean bean) {
        LMApplication.getDatabase().getBuildInfoGGDao().insert(bean);
    }
    
    public static List<BuildInfoGGBean> findAll() {
        return LMApplication.getDatabase().getBuildInfoGGDao().queryBuilder().list();
    }

}
