/*
 * Seeds two 实体检测 records for member 101 and hands the first one over through app/changeOver. It
 * then signs in as jl01, sg01 and js01 in turn and checks the tab counts, row names and detail
 * navigation each role's list screen shows.
 */
package com.QuavoDex;

import android.content.Intent;

import com.PellaRa.StjcDetailsActivity;
import com.jiejia.kenfairreport.R;

import org.junit.Test;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

/** 问题中心 lists of 实体检测 for the three roles. */
public class WstjcTest extends AppTest {

    @Test
    public void eachRoleSeesItsTabsAndCounts() throws Exception {
        for (String content : new String[] {"402", "401"})
            post("app/saveEntity", "clientId", "105", "projectId", "11", "content", content, "problem", "p",
                    "checkStatus", "1", "rectificationId", "101", "emergency", "0", "batchId", "201");
        String id = server.store().records("stjc").get(0).optString("id");
        // Hands over the first stjcRecord to client 101 before any screen opens, so every list
        // below is read after the change.
        post("app/changeOver", "recordId", server.store().records("stjcRecord").get(0).optString("id"), "clientId", "101");

        signIn("jl01", "11");
        WstjcActivity jl = start(WstjcActivity.class, new Intent());
        idleUntil(() -> rows(jl) == 1 && "已提交(1)".equals(text(jl, R.id.bButton)));
        assertEquals("待复验(1)", text(jl, R.id.aButton));
        assertEquals("无区域-外观质量", cell(jl, 0, R.id.nameTextView));
        // The click at position 1 is expected to open the first stored record, whose id arrives as
        // the "data" extra.
        list(jl).performItemClick(null, 1, 0);
        Intent next = nextStarted(jl);
        assertEquals(StjcDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("data"));

        signIn("sg01", "11");
        WstjcSGActivity sg = start(WstjcSGActivity.class, new Intent());
        idleUntil(() -> rows(sg) == 1 && "已整改(1)".equals(text(sg, R.id.bButton)));
        assertEquals("无区域-截面尺寸", cell(sg, 0, R.id.nameTextView));

        signIn("js01", "11");
        WstjcJSActivity js = start(WstjcJSActivity.class, new Intent());
        // js01 is expected to see both records, so its list has 2 rows and its first tab's label
        // carries the count.
        idleUntil(() -> rows(js) == 2 && text(js, R.id.aButton).contains("2"));
    }
}
