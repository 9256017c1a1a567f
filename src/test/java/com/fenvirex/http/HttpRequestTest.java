/*
 * Calls the app's request helper against a local server that answers every path with an empty JSON
 * object. It calls again after stopping that server and checks the result code and message the
 * callback receives in each case.
 */
package com.fenvirex.http;

import com.fenvirex.appinfo.AppInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

/** The reply rules every screen rests on: a reply without its keys gives 2 and its message, no server gives 3 (1 and a refusal are driven through the login screen). */
public class HttpRequestTest extends AppTest {

    private int code;
    private String result;

    private void post(String path, Map<String, String> params) {
        // Resetting code to 0 lets the wait below end only once this call's callback has run; each
        // expected code is non-zero.
        code = 0;
        HttpRequest.request(RuntimeEnvironment.getApplication(), "测试", path, params, null, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int c, String r) {
                code = c;
                result = r;
            }
        });
        idleUntil(() -> code != 0);
    }

    private Map<String, String> login(String password) {
        Map<String, String> params = new HashMap<>();
        params.put("no", "sg01");
        params.put("password", password);
        return params;
    }

    @Test
    public void missingKeysGiveParseErrorAndNoServerGivesThree() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base
        // address.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            byte[] body = "{}".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        String base = "http://127.0.0.1:" + empty.getAddress().getPort();
        AppInfo.getInstance().apiUrl = base + "/ReportApp/";
        post("app/login", login("123456"));
        // Stopping the server before the second call leaves nothing listening at that address,
        // which is the no-server case.
        empty.stop(0);
        assertEquals(2, code);
        assertEquals("数据解析错误", result);

        post("app/login", login("123456"));
        assertEquals(3, code);
    }

}
