package com.jalverio;

import com.bean.ProgressRecordBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The local database round trip through a helper, on the session the application opens. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void insertQueryUpdateDelete() {
        ProgressRecordBean bean = new ProgressRecordBean();
        bean.setProblem("钢筋滞后");
        WtlbBeanHelper.insert(bean);
        long id = bean.getId();
        assertEquals("钢筋滞后", WtlbBeanHelper.findById(id).getProblem());

        bean.setProblem("已处理");
        WtlbBeanHelper.update(bean);
        assertEquals("已处理", WtlbBeanHelper.findAll().get(0).getProblem());

        WtlbBeanHelper.deleteById(id);
        assertNull(WtlbBeanHelper.findById(id));
    }
}
