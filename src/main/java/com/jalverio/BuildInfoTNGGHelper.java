/*
 * Static wrappers for the BuildInfoTNGG table, reached through LMApplication.getDatabase().
 * deleteAll empties the table, insert adds one row, and findAll reads every row into a list.
 */
package com.jalverio;

import com.bean.BuildInfoTNGG;
import com.fenvirex.LMApplication.LMApplication;

import java.util.List;

public class BuildInfoTNGGHelper {
    
    public static void deleteAll() {
        LMApplication.getDatabase().getBuildInfoTNGGDao().deleteAll();
    }
    
    public static void insert(BuildInfoTNGG bean) {
        LMApplication.getDatabase().getBuildInfoTNGGDao().insert(bean);
    }
    
    public static List<BuildInfoTNGG> findAll() {
        return LMApplication.getDatabase().getBuildInfoTNGGDao().queryBuilder().list();
    }

}
