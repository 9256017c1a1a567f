/*
 * Static shortcuts over the Batch table, each reaching its DAO through
 * LMApplication.getDatabase(). findByType filters on the TYPE column, while deleteAll and insert
 * change the table.
 */
package com.jalverio;

import com.Dao.batchListBeanDao;
import com.bean.Batch;
import com.fenvirex.LMApplication.LMApplication;

import java.util.List;

public class BatchListHelper {
    
    public static List<Batch> findByType(String value) {
        // The list holds every batch whose TYPE equals value, and is empty when none match.
        return LMApplication.getDatabase().getBatchListDao().queryBuilder().where(batchListBeanDao.Properties.type.eq(value)).list();
    }
    
    public static void deleteAll() {
        LMApplication.getDatabase().getBatchListDao().deleteAll();
    }
    
    public static void insert(Batch bean) {
        LMApplication.getDatabase().getBatchListDao().insert(bean);
    }

}
