/*
 * Checks that Http2Codec turns an OkHttp request into HTTP/2 header fields, and that it refuses a
 * response header block that has no :status. Also checks that FrameHandler.NO_OP consumes the data
 * it is given and accepts headers and requests.
 */
package http2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ProtocolException;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Internal;
import okhttp3.internal.http2.Header;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CodecHttp2Test {

    @Test
    public void requestBecomesHttp2HeaderFields() {
        Request request = new Request.Builder().url("http://localhost:8080/path?q=1")
                .header("X-Token", "abc")
                .post(RequestBody.create(MediaType.parse("text/plain"), "b")).build();

        List<Header> headers = Http2Codec.buildRequestHeaders(request);

        // The pseudo-headers come first, in the order method, path with query, then scheme, with
        // no :authority. The custom name is lowercased, and the list holds no content type or
        // length from the body.
        assertEquals(Arrays.asList(new Header(Header.TARGET_METHOD, "POST"),
                new Header(Header.TARGET_PATH, "/path?q=1"),
                new Header(Header.TARGET_SCHEME, "http"),
                new Header("x-token", "abc")), headers);
    }

    @Test
    public void headerBlockWithoutStatusIsRefused() throws Exception {
        // Readies OkHttp's Internal hook before header lines are read.
        Internal.initializeInstanceForTests();
        try {
            Http2Codec.readHttpResponse(Arrays.asList(new Header("content-type", "text/plain")));
            fail();
        } catch (ProtocolException expected) {
        }
    }

    @Test
    public void noOpHandlerSkipsDataAndAccepts() throws Exception {
        Buffer source = new Buffer().writeUtf8("abcdef");
        // The handler is told 4 bytes follow on stream 3, so it skips "abcd" of "abcdef" and
        // leaves "ef".
        assertTrue(FrameHandler.NO_OP.onData(3, source, 4, false));
        assertEquals("ef", source.readUtf8());
        assertTrue(FrameHandler.NO_OP.onHeaders(3, Arrays.<Header>asList(), true));
        assertTrue(FrameHandler.NO_OP.onRequest(3, Arrays.<Header>asList()));
    }
}
