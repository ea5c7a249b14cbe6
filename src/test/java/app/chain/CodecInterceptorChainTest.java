/*
 * Builds OkHttp's internal RealInterceptorChain by hand with BridgeInterceptor, this package's
 * ConnectInterceptor and NetworkCallInterceptor, and sends requests through it to a MockWebServer.
 * call() makes the Address and StreamAllocation the chain needs from the client's defaults,
 * leaving the connection and the exchange to the two interceptors under test. Each test enqueues
 * responses, then checks both the Response and what the server recorded.
 */
package app.chain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.Arrays;
import java.util.List;

import app.http.NetworkCallInterceptor;
import okhttp3.Address;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.connection.StreamAllocation;
import okhttp3.internal.http.BridgeInterceptor;
import okhttp3.internal.http.RealInterceptorChain;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

// ConnectInterceptor and NetworkCallInterceptor as the last two interceptors of OkHttp's own chain.
@RunWith(RobolectricTestRunner.class)
public class CodecInterceptorChainTest {
    /**
     * A fresh server per test, shut down after each.
     */
    private final MockWebServer server = new MockWebServer();
    private final OkHttpClient client = new OkHttpClient();

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    private Response call(Request request) throws IOException {
        Call call = client.newCall(request);
        HttpUrl url = request.url();
        // The three nulls are the SSL socket factory, hostname verifier and certificate pinner, so
        // the address is plain HTTP, as MockWebServer serves by default.
        Address address = new Address(url.host(), url.port(), client.dns(), client.socketFactory(),
                null, null, null, client.proxyAuthenticator(), client.proxy(), client.protocols(),
                client.connectionSpecs(), client.proxySelector());
        StreamAllocation allocation = new StreamAllocation(client.connectionPool(), address, call,
                EventListener.NONE, null);
        List<Interceptor> interceptors = Arrays.asList(new BridgeInterceptor(client.cookieJar()),
                new ConnectInterceptor(client), new NetworkCallInterceptor(false));
        // The chain starts at index 0; the codec and connection are null because
        // ConnectInterceptor supplies them, and the three 10000 values are connect, read and write
        // timeouts in milliseconds.
        return new RealInterceptorChain(interceptors, allocation, null, null, 0, request, call,
                EventListener.NONE, 10000, 10000, 10000).proceed(request);
    }

    @Test
    public void getAndPostGoToTheServerAndBackPastA100Continue() throws Exception {
        server.enqueue(new MockResponse().setBody("got"));
        // CONTINUE_ALWAYS makes the server send 100 Continue before the final response, which the
        // chain must read past.
        server.enqueue(new MockResponse().setBody("posted").setSocketPolicy(SocketPolicy.CONTINUE_ALWAYS));

        Response get = call(new Request.Builder().url(server.url("/g")).build());
        assertEquals(200, get.code());
        assertEquals("got", get.body().string());
        Response post = call(new Request.Builder().url(server.url("/p"))
                .post(RequestBody.create(MediaType.parse("text/plain"), "x=1")).build());
        assertEquals(200, post.code());
        assertEquals("posted", post.body().string());

        // The server records requests in arrival order, GET first.
        assertEquals("GET /g HTTP/1.1", server.takeRequest().getRequestLine());
        RecordedRequest sent = server.takeRequest();
        assertEquals("POST /p HTTP/1.1", sent.getRequestLine());
        assertEquals("x=1", sent.getBody().readUtf8());
    }

    @Test
    public void noContentWithABodyIsAProtocolError() throws Exception {
        // A 204 response carrying a body must make the call throw ProtocolException.
        server.enqueue(new MockResponse().setResponseCode(204).setBody("oops"));
        try {
            call(new Request.Builder().url(server.url("/n")).build());
            fail();
        } catch (ProtocolException expected) {
        }
    }
}
