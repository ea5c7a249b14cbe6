/*
 * Tests HttpUtil's blocking and callback helpers against a MockWebServer. fetchText and postForm
 * return the body on success and null on an error status or when nothing is listening, while
 * getAsync and postAsync deliver the body through an OkHttp Callback.
 */
package app.http2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CodecHttpUtilTest {
    /**
     * Each test gets its own server, and stop shuts it down even after a failure.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    @Test
    public void fetchAndPostReturnTheBodyOrNull() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        server.enqueue(new MockResponse().setBody("posted"));
        // The 500 response has a body, yet postForm returns null, so a non-success status discards
        // the body.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("error page"));
        String url = server.url("/t").toString();

        assertEquals("hello", HttpUtil.fetchText(url));
        assertEquals("posted", HttpUtil.postForm(url, "a=1"));
        assertNull(HttpUtil.postForm(url, "b=2"));
        // takeRequest yields requests in arrival order, so the first, the GET, is discarded and
        // the second is the "a=1" POST.
        server.takeRequest();
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("a=1", post.getBody().readUtf8());

        server.shutdown();
        // With nothing listening the connection fails, and fetchText returns null instead of
        // throwing.
        assertNull(HttpUtil.fetchText(url));
    }

    @Test
    public void asyncCallsCallBackAndPostAnEmptyForm() throws Exception {
        server.enqueue(new MockResponse().setBody("got"));
        server.enqueue(new MockResponse().setBody("form"));
        String url = server.url("/a").toString();
        // Callbacks run on OkHttp's threads, so results pass to the test thread through a blocking
        // queue with a timeout.
        final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                bodies.add("failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                bodies.add(response.body().string());
            }
        };

        HttpUtil.getAsync(url, callback);
        assertEquals("got", bodies.poll(10, TimeUnit.SECONDS));
        // postAsync takes no body, and the server sees a POST with a zero-length body.
        HttpUtil.postAsync(url, callback);
        assertEquals("form", bodies.poll(10, TimeUnit.SECONDS));
        assertEquals("GET", server.takeRequest().getMethod());
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals(0, post.getBodySize());
    }
}
