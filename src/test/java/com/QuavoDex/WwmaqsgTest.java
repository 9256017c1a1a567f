/*
 * Creates two 文明安全施工 checks and marks the first one rectified. It then opens the 监理 and 施工 list
 * screens and checks which record each tab holds and which id a tapped row passes on. Each test
 * calls twoChecks itself, so it works on its own two records.
 */
package com.QuavoDex;

import android.content.Intent;

import com.PellaRa.WmaqsgDetailsActivity;
import com.jiejia.kenfairreport.R;

import org.junit.Test;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

/** 问题中心 文明安全施工 lists: 监理 (待复验/已提交) and 施工 (待整改/已整改). */
public class WwmaqsgTest extends AppTest {

    /** Two checks by jl01 for sg01 (member 101); the first one is then rectified. */
    private String[] twoChecks() {
        // Both checks share every field except content, so the row names below tell the two apart.
        for (String content : new String[] {"521", "523"})
            post("wm/saveSafe", "inspectionId", "105", "villageId", "11", "batchId", "204", "stage", "主体阶段",
                    "content", content, "problem", "p", "checkStatus", "1", "termDate", "3", "rectificationId", "101", "emergency", "1");
        String first = server.store().records("wm").get(0).optString("id");
        post("wm/sgWCZG", "id", first, "rectificationId", "101");
        // Returns ids in the order the store lists them: the rectified check first, the still-open
        // one second.
        return new String[] {first, server.store().records("wm").get(1).optString("id")};
    }

    @Test
    public void supervisorProblemsWaitingForReviewAndSubmitted() throws Exception {
        String[] ids = twoChecks();
        signIn("jl01", "11");
        WwmaqsgActivity a = start(WwmaqsgActivity.class, new Intent());
        idleUntil(() -> text(a, R.id.aButton).equals("待复验(1)") && rows(a) == 1);
        assertEquals("已提交(1)", text(a, R.id.bButton));
        assertEquals("防护栏杆高度不足1.2m", cell(a, 0, R.id.nameTextView));
        assertEquals("王监理", cell(a, 0, R.id.tichurenTextView));
        list(a).performItemClick(null, 1, 0);
        Intent next = nextStarted(a);
        assertEquals(WmaqsgDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ids[0], next.getStringExtra("data"));
        // Switching to the 已提交 tab swaps the list to the check still waiting for the builder.
        a.findViewById(R.id.bButton).performClick();
        idleUntil(() -> rows(a) == 1 && cell(a, 0, R.id.nameTextView).equals("连墙件缺失"));
    }

    @Test
    public void builderProblemsToRectifyAndRectified() throws Exception {
        String[] ids = twoChecks();
        signIn("sg01", "11");
        WwmaqsgSGActivity a = start(WwmaqsgSGActivity.class, new Intent());
        idleUntil(() -> text(a, R.id.aButton).equals("待整改(1)") && rows(a) == 1);
        assertEquals("已整改(1)", text(a, R.id.bButton));
        // The still-open second check is the one the builder must rectify, while the rectified
        // first one counts under 已整改.
        assertEquals("连墙件缺失", cell(a, 0, R.id.nameTextView));
        list(a).performItemClick(null, 1, 0);
        assertEquals(ids[1], nextStarted(a).getStringExtra("data"));
    }
}
