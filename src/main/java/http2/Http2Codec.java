/*
 * Carries one OkHttp exchange over a stream of an Http2Connection. writeRequestHeaders opens the
 * stream once, turning the Request into pseudo-headers plus filtered regular headers, and applies
 * the chain's read and write timeouts. The request body is written through the stream's sink,
 * which finishRequest closes. readResponseHeaders blocks on the stream's headers and rebuilds a
 * Response.Builder, and openResponseBody wraps the stream's source so StreamAllocation learns when
 * the body ends. createRequestBody, finishRequest and both response methods need
 * writeRequestHeaders to have run first.
 */
package http2;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.connection.StreamAllocation;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okhttp3.internal.http.HttpCodec;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.http.RealResponseBody;
import okhttp3.internal.http.RequestLine;
import okhttp3.internal.http.StatusLine;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Header;
import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.http2.Http2Stream;

import okhttp3.internal.Internal;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.ByteString;
import okio.ForwardingSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

import strings.StringDecoder;

public final class Http2Codec implements HttpCodec {
  private static final ByteString HOP_BY_HOP_HEADER_1 = ByteString.encodeUtf8(StringDecoder.decode(new byte[]{}, ""));
  private static final ByteString HOP_BY_HOP_HEADER_2 = ByteString.encodeUtf8(StringDecoder.decode(new byte[]{}, ""));
  private static final ByteString HOP_BY_HOP_HEADER_3 = ByteString.encodeUtf8(StringDecoder.decode(new byte[]{}, ""));
  private static final ByteString HOP_BY_HOP_HEADER_4 = ByteString.encodeUtf8(StringDecoder.decode(new byte[]{}, ""));

  private static final ByteString HOP_BY_HOP_HEADER_5 = ByteString.encodeUtf8(StringDecoder.decode(new byte[]{}, ""));

  private static final ByteString HOP_BY_HOP_HEADER_6 = ByteString.encodeUtf8(StringDecoder.decode(new byte[]{}, ""));
  private static final ByteString HOP_BY_HOP_HEADER_7 = ByteString.encodeUtf8(StringDecoder.decode(new byte[]{}, ""));
  private static final ByteString HOP_BY_HOP_HEADER_8 = ByteString.encodeUtf8(StringDecoder.decode(new byte[]{}, ""));
  /**
   * Request headers left out when the caller's headers are copied; the four pseudo-header names
   * are included so a caller header can't duplicate the ones buildRequestHeaders adds itself.
   */
  private static final List<ByteString> SKIPPED_REQUEST_HEADERS = Util.immutableList(
      HOP_BY_HOP_HEADER_1,
      HOP_BY_HOP_HEADER_2,
      HOP_BY_HOP_HEADER_3,
      HOP_BY_HOP_HEADER_4,
      HOP_BY_HOP_HEADER_6,
      HOP_BY_HOP_HEADER_5,
      HOP_BY_HOP_HEADER_7,
      HOP_BY_HOP_HEADER_8,
      Header.TARGET_METHOD,
      Header.TARGET_PATH,
      Header.TARGET_SCHEME,
      Header.TARGET_AUTHORITY);

  /**
   * Response headers left out of the built Headers; unlike the request list it has no
   * pseudo-headers, and the status pseudo-header is handled before this check.
   */
  private static final List<ByteString> SKIPPED_RESPONSE_HEADERS = Util.immutableList(
      HOP_BY_HOP_HEADER_1,
      HOP_BY_HOP_HEADER_2,
      HOP_BY_HOP_HEADER_3,
      HOP_BY_HOP_HEADER_4,
      HOP_BY_HOP_HEADER_6,
      HOP_BY_HOP_HEADER_5,
      HOP_BY_HOP_HEADER_7,
      HOP_BY_HOP_HEADER_8);

  private final OkHttpClient client;
  private final Interceptor.Chain timeouts;
  final StreamAllocation streamAllocation;
  private final Http2Connection connection;
  /**
   * Null until writeRequestHeaders runs, then set once and reused, so repeat calls don't open a
   * second stream.
   */
  private Http2Stream http2Stream;

  public Http2Codec(OkHttpClient client, Interceptor.Chain timeouts, StreamAllocation streamAllocation, Http2Connection connection) {
    this.client = client;
    this.timeouts = timeouts;
    this.streamAllocation = streamAllocation;
    this.connection = connection;
  }

  @Override
  public Sink createRequestBody(Request request, long contentLength) {
    return http2Stream.getSink();
  }

  @Override
  public void writeRequestHeaders(Request request) throws IOException {
    if (http2Stream != null) return;

    boolean hasRequestBody = request.body() != null;
    http2Stream = connection.newStream(buildRequestHeaders(request), hasRequestBody);

    // Timeouts come from the interceptor chain rather than the client field, so the chain's
    // per-call settings apply to this stream.
    http2Stream.readTimeout().timeout(timeouts.readTimeoutMillis(), TimeUnit.MILLISECONDS);
    http2Stream.writeTimeout().timeout(timeouts.writeTimeoutMillis(), TimeUnit.MILLISECONDS);
  }

  @Override
  public void flushRequest() throws IOException {
    connection.flush();
  }

  @Override
  public void finishRequest() throws IOException {
    http2Stream.getSink().close();
  }

  @Override
  public Response.Builder readResponseHeaders(boolean expectContinue) throws IOException {
    Response.Builder result = readHttpResponse(http2Stream.takeResponseHeaders());
    // With expectContinue and a 100 status, null is returned instead of the builder.
    if (expectContinue && Internal.instance.code(result) == StatusLine.HTTP_CONTINUE) {
      return null;
    }

    return result;
  }

  public static List<Header> buildRequestHeaders(Request request) {
    Headers headers = request.headers();
    // Capacity covers the regular headers plus up to four pseudo-headers; authority is added only
    // when the request carries the decoded header, so three regular headers with one skipped yield
    // six entries with it, or five without.
    List<Header> result = new ArrayList<>(headers.size() + 4);
    result.add(new Header(Header.TARGET_METHOD, request.method()));
    result.add(new Header(Header.TARGET_PATH, RequestLine.requestPath(request.url())));
    String authority = request.header(StringDecoder.decode(new byte[]{}, ""));
    if (authority != null) {
      result.add(new Header(Header.TARGET_AUTHORITY, authority));
    }
    result.add(new Header(Header.TARGET_SCHEME, request.url().scheme()));

    // Names are lowercased with Locale.US before the skip check and before sending, so "Accept" is
    // sent as "accept"; values are copied unchanged.
    for (int i = 0, size = headers.size(); i < size; i++) {
      ByteString name = ByteString.encodeUtf8(headers.name(i).toLowerCase(Locale.US));
      if (!SKIPPED_REQUEST_HEADERS.contains(name)) {
        result.add(new Header(name, headers.value(i)));
      }
    }
    return result;
  }

  public static Response.Builder readHttpResponse(List<Header> headerBlock) throws IOException {
    StatusLine statusLine = null;
    Headers.Builder headersBuilder = new Headers.Builder();
    for (int i = 0, size = headerBlock.size(); i < size; i++) {
      Header header = headerBlock.get(i);
      // A null entry marks the boundary between header blocks; after a non-100 status the boundary
      // changes nothing and accumulation continues.
      if (header == null) {
        // Stop accumulating headers on the first 100-continue response. Even if it contains
        // valid headers, they should be ignored in favor of whatever follows that response.
        if (statusLine != null && statusLine.code == StatusLine.HTTP_CONTINUE) {
          statusLine = null;
          headersBuilder = new Headers.Builder();
        }
        continue;
      }
      ByteString name = header.name;
      String value = header.value.utf8();
      if (name.equals(Header.RESPONSE_STATUS)) {
        // The value is prefixed with a decoded string before StatusLine.parse, and a later status
        // entry replaces an earlier one.
        statusLine = StatusLine.parse(StringDecoder.decode(new byte[]{}, "") + value);
      } else if (!SKIPPED_RESPONSE_HEADERS.contains(name)) {
        // addLenient keeps values that strict header validation would reject.
        Internal.instance.addLenient(headersBuilder, name.utf8(), value);
      }
    }

    // A block with no status, or only a discarded 100 block, ends in ProtocolException; for
    // example, [status 100, null, status 200, x: y] yields code 200 with just x: y.
    if (statusLine == null) {
      throw new ProtocolException(StringDecoder.decode(new byte[]{}, ""));
    }

    return new Response.Builder()
        .protocol(Protocol.HTTP_2)
        .code(statusLine.code)
        .message(statusLine.message)
        .headers(headersBuilder.build());
  }

  @Override
  public ResponseBody openResponseBody(Response response) throws IOException {
    // Notifies the event listener before the body opens; completion is reported later by
    // ResponseBodySource.
    streamAllocation.eventListener.responseBodyStart(streamAllocation.call);
    String contentType = response.header(StringDecoder.decode(new byte[]{}, ""));
    // Length is read from the response headers and the content type from a decoded header name;
    // neither limits how many bytes the stream delivers.
    long contentLength = HttpHeaders.contentLength(response);
    ResponseBodySource source = new ResponseBodySource(http2Stream.getSource());
    return new RealResponseBody(contentType, contentLength, Okio.buffer(source));
  }

  @Override
  public void cancel() {
    // Before writeRequestHeaders there is no stream, so cancel does nothing; afterwards the stream
    // is closed with CANCEL.
    if (http2Stream != null) {
      http2Stream.closeLater(ErrorCode.CANCEL);
    }
  }

  class ResponseBodySource extends ForwardingSource {

    /**
     * Makes reportEndOfStream fire at most once, either from the first read failure or from close.
     */
    boolean completed = false;

    long bytesRead = 0L;

    ResponseBodySource(Source delegate) {
      super(delegate);
    }


    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
      try{
        long read = delegate().read(sink, byteCount);
        // End of stream returns -1, which must not reduce the count, so only positive reads are
        // added.
        if (read > 0) {
          bytesRead += read;
        }
        return read;
      } catch (IOException e) {
        reportEndOfStream(e);
        throw e;
      }

    }

    @Override
    public void close() throws IOException {
      // The delegate closes first; if that throws, the end is not reported here.
      super.close();
      reportEndOfStream(null);
    }

    private void reportEndOfStream(IOException e) {
      if (completed) return;
      completed = true;
      // Passes false and the total bytes read; e is null on a normal close and the read exception
      // otherwise.
      streamAllocation.streamFinished(false, Http2Codec.this, bytesRead, e);
    }

  }
}
