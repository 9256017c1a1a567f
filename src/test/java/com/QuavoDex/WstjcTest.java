package com.QuavoDex;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.PellaRa.StjcDetailsActivity;
import com.fenvirex.PullView.PullToRefreshListView;
import com.fenvirex.http.HttpRequest;
import com.jiejia.kenfairreport.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

/** 问题中心 lists of 实体检测 for the three roles. */
public class WstjcTest extends AppTest {

    private void send(String path, String... kv) {
        final String[] out = new String[1];
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        HttpRequest.request(RuntimeEnvironment.getApplication(), "t", path, params, null, (code, result) -> out[0] = code + result);
        idleUntil(() -> out[0] != null);
    }

    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
    }

    private static int rows(Activity a) {
        return list(a).getAdapter().getCount() - 1;
    }

    private static String name(Activity a) {
        ListView l = list(a);
        return ((TextView) l.getAdapter().getView(1, null, l).findViewById(R.id.nameTextView)).getText().toString();
    }

    @Test
    public void eachRoleSeesItsTabsAndCounts() throws Exception {
        for (String content : new String[] {"402", "401"})
            send("app/saveEntity", "clientId", "105", "projectId", "11", "content", content, "problem", "p",
                    "checkStatus", "1", "rectificationId", "101", "emergency", "0", "batchId", "201");
        String id = server.store().records("stjc").get(0).optString("id");
        send("app/changeOver", "recordId", server.store().records("stjcRecord").get(0).optString("id"), "clientId", "101");

        signIn("jl01", "11");
        WstjcActivity jl = start(WstjcActivity.class, new Intent());
        idleUntil(() -> rows(jl) == 1 && "已提交(1)".equals(text(jl, R.id.bButton)));
        assertEquals("待复验(1)", text(jl, R.id.aButton));
        assertEquals("无区域-外观质量", name(jl));
        list(jl).performItemClick(null, 1, 0);
        Intent next = nextStarted(jl);
        assertEquals(StjcDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("data"));

        signIn("sg01", "11");
        WstjcSGActivity sg = start(WstjcSGActivity.class, new Intent());
        idleUntil(() -> rows(sg) == 1 && "已整改(1)".equals(text(sg, R.id.bButton)));
        assertEquals("无区域-截面尺寸", name(sg));

        signIn("js01", "11");
        WstjcJSActivity js = start(WstjcJSActivity.class, new Intent());
        idleUntil(() -> rows(js) == 2 && text(js, R.id.aButton).contains("2"));
    }
}
