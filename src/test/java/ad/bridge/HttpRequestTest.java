/*
 * Checks how HttpRequest.Builder places params: appended to the URL query for the default GET, or
 * encoded as a form body once asPost is chosen.
 */
package ad.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    @Test
    public void getSendsParamsInQueryAndSetsEscapedUserAgent() {
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15; Pixel Ü)");
        RequestSpec request = new HttpRequest.Builder()
                .url("https://ads.example/config?v=1")
                .params(Collections.singletonMap("pos", 1001))
                .build();
        assertEquals("GET", request.getMethod());
        // The URL already has a query, so the param joins it with & rather than ?.
        assertEquals("https://ads.example/config?v=1&pos=1001", request.getUrl());
        assertEquals("Dalvik/2.1.0 (Linux; Android 15; Pixel \\u00dc)", request.getHeaders().get("User-Agent"));
        // A GET carries no body, so buildBody gives null.
        assertNull(request.buildBody());
    }

    @Test
    public void postSendsParamsAsFormBody() {
        RequestSpec request = new HttpRequest.Builder()
                .url("https://ads.example/report")
                .params(Collections.singletonMap("pos", 1001))
                .asPost()
                .build();
        assertEquals("POST", request.getMethod());
        assertEquals("application/x-www-form-urlencoded; charset=utf-8", request.getHeaders().get("Content-Type"));
        assertEquals("pos=1001", request.buildBody());
    }
}
