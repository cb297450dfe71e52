/*
 * Checks RequestExecutor against a local BackendStandIn and ReplyServer instances. It tests which
 * endpoints may be called without an aid, and which failed replies are written as JSON error logs
 * to the telsarel_logs folder under the app's files directory. Before each test the SDK starts in
 * debug mode with its base URL on a localhost port the tests expect to be closed, so the aid fetch
 * and log uploads fail and error logs stay on disk. Each logging test counts the stored files
 * first, then expects exactly one new file per logged failure.
 */
package cn.telsarel.sdk.network.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.telsarel.ReplyServer;
import cn.telsarel.backend.BackendStandIn;
import cn.telsarel.core.entry.SdkEntry;
import cn.telsarel.sdk.network.IRequestParam;
import cn.telsarel.sdk.network.exception.RequestException;
import cn.telsarel.sdk.network.support.RequestResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {
    private static File logDir;
    private final Application app = RuntimeEnvironment.getApplication();

    /** The SDK starts with its backend, and so its log endpoint, down: error logs stay on disk. */
    @Before
    public void startWithTheBackendDown() {
        // Port 1 on localhost is where the tests expect no server. Both the aid fetch at init and
        // the upload of error logs therefore fail.
        System.setProperty("telsarel.test.url", "http://127.0.0.1:1");
        SdkEntry.setDebug(true);
        // The app key "key9" is read back later from the appkey header of the aid fetch.
        SdkEntry.init(app, "key9", true);
        if (logDir == null) {
            logDir = new File(app.getFilesDir(), "telsarel_logs");
        }
    }

    /**
     * A non-null data string travels as the "data" header, which is where the log endpoint checks
     * find ott_log_type. A RequestException from the singleton executor is passed on to the test.
     */
    private RequestResult execute(String url, IRequestParam.RequestType type, String data) throws RequestException {
        RequestParamImpl.Builder builder = new RequestParamImpl.Builder(app);
        builder.setUrl(url);
        builder.setRequestType(type);
        if (data != null) {
            builder.addHeader("data", data);
        }
        return RequestExecutor.getInstance().execute(builder.build());
    }

    /**
     * Files are read in sorted name order, and storedSince relies on the newest log sorting last.
     */
    private static List<JSONObject> storedLogs() throws Exception {
        String[] names = logDir.list();
        Arrays.sort(names);
        List<JSONObject> logs = new ArrayList<>();
        for (String name : names) {
            logs.add(JSON.parseObject(new String(Files.readAllBytes(new File(logDir, name).toPath()), StandardCharsets.UTF_8)));
        }
        return logs;
    }

    /** The one error log stored since there were the given number. */
    private static JSONObject storedSince(int count) throws Exception {
        // Checks that exactly one log was added since the count was taken. For example, with count
        // 2 it expects three files and returns the one at index 2.
        List<JSONObject> logs = storedLogs();
        assertEquals(count + 1, logs.size());
        return logs.get(count);
    }

    @Test
    public void anAidIsNeededExceptToFetchItAndToSendLogsOtherThanPlayLogs() throws Exception {
        // Port 0 lets the server take any free port, so the test reads its address from
        // getBaseUrl.
        BackendStandIn backend = BackendStandIn.start(0);
        String base = backend.getBaseUrl();
        // No aid exists yet because the init fetch went to the closed port. The play URL fetch and
        // a type 1 log both return a null value without reaching the backend, while a type 2 log
        // and the aid fetch itself are sent. The aid fetch comes last so the earlier calls still
        // run without an aid.
        assertNull(execute(base + "/sdk/getnewplayurl", IRequestParam.RequestType.GET, null).getValue());
        assertNull(execute(base + "/sdk/log", IRequestParam.RequestType.POST, "{\"ott_log_type\":\"1\"}").getValue());
        assertNotNull(execute(base + "/sdk/log", IRequestParam.RequestType.POST, "{\"ott_log_type\":\"2\"}").getValue());
        assertNotNull(execute(base + "/sdk/getaid", IRequestParam.RequestType.POST, null).getValue());
        assertTrue(backend.getReceived("/sdk/getnewplayurl").isEmpty());
        assertEquals(1, backend.getReceived("/sdk/log").size());
        BackendStandIn.Received fetch = backend.getReceived("/sdk/getaid").get(0);
        assertEquals("key9", fetch.headers.get("appkey"));
        // 32 characters is the length of a hex MD5 digest, the form the signing utility produces.
        assertEquals(32, fetch.params.get("sign").length());
        backend.stop();
    }

    @Test
    public void failedRepliesAreLoggedByTypeExceptFromTheLogEndpoint() throws Exception {
        // Earlier work may already have left logs on disk, so only the change from this count is
        // checked. count++ moves the baseline past each log once it has been checked.
        int count = storedLogs().size();
        // A 200 reply with this body returns normally but is logged as type 1 with the raw body
        // and ott_log_type 2.
        execute(new ReplyServer(200, "{\"code\":100002}").url + "/sdk/getaid", IRequestParam.RequestType.POST, null);
        JSONObject log = storedSince(count++);
        assertEquals("1", log.getString("exception_type"));
        assertEquals("response data error", log.getString("exception_msg"));
        assertEquals("{\"code\":100002}", log.getString("response"));
        assertEquals("2", log.getString("ott_log_type"));

        // A body that is not JSON is also a type 1 failure, and its raw text is kept as the
        // response.
        execute(new ReplyServer(200, "not json").url + "/sdk/getaid", IRequestParam.RequestType.POST, null);
        assertEquals("not json", storedSince(count++).getString("response"));

        // A 500 status throws and logs type 2, with the status code and the full request URL.
        String failing = new ReplyServer(500, "").url;
        try {
            execute(failing + "/sdk/getaid", IRequestParam.RequestType.POST, null);
            fail();
        } catch (RequestException expected) {
        }
        log = storedSince(count++);
        assertEquals("2", log.getString("exception_type"));
        assertEquals(500, (int) log.getInteger("http_code"));
        assertEquals(failing + "/sdk/getaid", log.getString("url"));

        try {
            // With no server to connect to, the log is type 3 and has no http_code, because no
            // reply came.
            execute("http://127.0.0.1:1/sdk/getaid", IRequestParam.RequestType.POST, null);
            fail();
        } catch (RequestException expected) {
        }
        log = storedSince(count++);
        assertEquals("3", log.getString("exception_type"));
        assertFalse(log.containsKey("http_code"));

        try {
            // A failure on the log endpoint itself throws but stores nothing, so the file count
            // stays where the previous step left it.
            execute(failing + "/sdk/log", IRequestParam.RequestType.POST, "{}");
            fail();
        } catch (RequestException expected) {
        }
        assertEquals(count, storedLogs().size());
    }
}
