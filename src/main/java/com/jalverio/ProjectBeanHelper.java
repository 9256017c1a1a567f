/*
 * Static wrappers that empty the ProjectBean table or add one row to it, through
 * LMApplication.getDatabase().
 */
package com.jalverio;

import com.bean.ProjectBean;
import com.fenvirex.LMApplication.LMApplication;

public class ProjectBeanHelper {
    
    public static void deleteAll() {
        LMApplication.getDatabase().getProjectBeanDao().deleteAll();
    }
    
    public static void insert(ProjectBean bean) {
        LMApplication.getDatabase().getProjectBeanDao().insert(bean);
    }

}
