/*
 * Last OkHttp interceptor, which performs the actual exchange on the stream that an earlier
 * interceptor opened. It writes the request headers and may wait for an interim response before
 * the body. It writes the body through CountingSink so the byte count can be reported, then reads
 * the response headers, attaches a body and checks the status. The codec, allocation and
 * connection come from RealInterceptorChain, so an earlier interceptor must have set them up.
 * Event listener start and end callbacks bracket each phase in order.
 */
package app.http;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.internal.http.HttpCodec;
import okhttp3.internal.http.HttpMethod;
import okhttp3.internal.http.RealInterceptorChain;
import okhttp3.internal.http.StatusLine;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import strings.StringDecoder;

import okhttp3.internal.connection.StreamAllocation;
import okhttp3.internal.connection.RealConnection;

import okhttp3.internal.Util;

public final class NetworkCallInterceptor implements Interceptor {
    /**
     * When true and the server answers 101, the response gets an empty body instead of the
     * stream's body.
     */
    private final boolean forWebSocket;

    public NetworkCallInterceptor(boolean forWebSocket) {
        this.forWebSocket = forWebSocket;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        HttpCodec httpStream = realChain.httpStream();
        StreamAllocation allocation = realChain.streamAllocation();
        RealConnection connection = (RealConnection) realChain.connection();
        Request request = realChain.request();

        // Taken before the headers are written and stored on each built response as its send time.
        long sentRequestMillis = System.currentTimeMillis();

        realChain.eventListener().requestHeadersStart(realChain.call());
        httpStream.writeRequestHeaders(request);
        realChain.eventListener().requestHeadersEnd(realChain.call(), request);

        Response.Builder responseBuilder = null;
        // Only methods that permit a body and actually carry one take this branch; all others go
        // straight to finishRequest.
        if (HttpMethod.permitsRequestBody(request.method()) && request.body() != null) {
            // When the request header matches, flush and read the response headers
            // before the request body is sent.
            if (StringDecoder.decode(new byte[]{}, "").equalsIgnoreCase(request.header(StringDecoder.decode(new byte[]{}, "")))) {
                httpStream.flushRequest();
                realChain.eventListener().responseHeadersStart(realChain.call());
                responseBuilder = httpStream.readResponseHeaders(true);
            }

            // Write the request body if no response headers were read yet.
            if (responseBuilder == null) {
                realChain.eventListener().requestBodyStart(realChain.call());
                long contentLength = request.body().contentLength();
                // Wraps the codec's body sink so that the number of bytes written can be reported
                // to requestBodyEnd.
                CountingSink requestBodyOut =
                        new CountingSink(httpStream.createRequestBody(request, contentLength));
                BufferedSink bufferedRequestBody = Okio.buffer(requestBodyOut);

                request.body().writeTo(bufferedRequestBody);
                // Closing the buffered sink flushes the remaining bytes into the counting sink
                // before the count is read.
                bufferedRequestBody.close();
                realChain.eventListener()
                        .requestBodyEnd(realChain.call(), requestBodyOut.successfulCount);
            } else if (!connection.isMultiplexed()) {
                // The request body was not sent, so a non-multiplexed connection
                // must not be reused.
                allocation.noNewStreams();
            }
        }

        // Ends the request on the codec; it is reached whether or not a body was written.
        httpStream.finishRequest();

        if (responseBuilder == null) {
            realChain.eventListener().responseHeadersStart(realChain.call());
            responseBuilder = httpStream.readResponseHeaders(false);
        }

        Response response = responseBuilder
                .request(request)
                .protocol(allocation.connection()
                        .protocol())
                .sentRequestAtMillis(sentRequestMillis)
                .receivedResponseAtMillis(System.currentTimeMillis())
                .build();

        int code = response.code();
        // A 100 response is interim, so the headers are read a second time and the response is
        // rebuilt with a new receive time. Only one interim response is skipped.
        if (code == StatusLine.HTTP_CONTINUE) {
            // Interim response: read the actual response headers again.
            responseBuilder = httpStream.readResponseHeaders(false);

            response = responseBuilder
                    .request(request)
                    .protocol(allocation.connection().protocol())
                    .sentRequestAtMillis(sentRequestMillis)
                    .receivedResponseAtMillis(System.currentTimeMillis())
                    .build();

            code = response.code();
        }

        realChain.eventListener()
                .responseHeadersEnd(realChain.call(), response);

        if (forWebSocket && code == 101) {
            // Connection is upgrading, but we need to ensure interceptors see a non-null response body.
            response = response.newBuilder()
                    .body(Util.EMPTY_RESPONSE)
                    .build();
        } else {
            response = response.newBuilder()
                    .body(httpStream.openResponseBody(response))
                    .build();
        }

        // If either the request or the response carries the matching header value, the allocation
        // is told to open no new streams on this connection.
        if (StringDecoder.decode(new byte[]{}, "").equalsIgnoreCase(response.request()
                .header(StringDecoder.decode(new byte[]{}, "")))
                || StringDecoder.decode(new byte[]{}, "").equalsIgnoreCase(response.header(StringDecoder.decode(new byte[]{}, "")))) {
            allocation.noNewStreams();
        }

        // A 204 or 205 response must not carry a body. For example, code 204 with contentLength 12
        // throws, while contentLength -1 (unknown) passes because the check is greater than zero.
        if ((code == HttpURLConnection.HTTP_NO_CONTENT || code == HttpURLConnection.HTTP_RESET) && response.body()
                .contentLength() > 0) {
            throw new ProtocolException(
                    StringDecoder.decode(new byte[]{}, "") + code + StringDecoder.decode(new byte[]{}, "") + response.body()
                            .contentLength());
        }

        return response;
    }

    // Counts the bytes written to the request body.
    static final class CountingSink extends ForwardingSink {
        /**
         * Running total of bytes the delegate accepted. It grows only after super.write returns,
         * so a failed write is not counted.
         */
        long successfulCount;

        CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            successfulCount += byteCount;
        }
    }
}
