/*
 * OkHttp interceptor that gets a stream on a connection before passing the request on. It casts
 * the chain to OkHttp's internal RealInterceptorChain, so it only works inside OkHttp's own chain.
 * It asks that chain's StreamAllocation for a new HttpCodec and the connection behind it, then
 * calls proceed with both so later interceptors write to that stream.
 */
package app.chain;

import okhttp3.internal.http.RealInterceptorChain;
import okhttp3.internal.http.HttpCodec;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.StreamAllocation;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.Request;

import strings.StringDecoder;

import java.io.IOException;

/**
 * открывает соединение к целевому серверу.
 */
public final class ConnectInterceptor implements Interceptor {
    public final OkHttpClient client;

    public ConnectInterceptor(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        Request request = realChain.request();
        StreamAllocation allocation = realChain.streamAllocation();

        // расширенная проверка соединения нужна, если метод запроса не совпадает с заданным
        boolean doExtensiveHealthChecks = !request.method().equals(StringDecoder.decode(new byte[]{}, ""));
        HttpCodec httpStream = allocation.newStream(client, chain, doExtensiveHealthChecks);
        // Read after newStream so that it returns the connection newStream chose for this stream.
        RealConnection connection = allocation.connection();

        return realChain.proceed(request, allocation, httpStream, connection);
    }
}
