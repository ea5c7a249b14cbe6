package app.chain;

import http.AppContext;
import http.Exchange;
import net.HttpClient;
import net.HttpResponse;
import net.Interceptor;
import net.Request;

import decoder.StringDecoder;

import java.io.IOException;

/**
 * открывает соединение к целевому серверу.
 */
public final class ConnectInterceptor implements Interceptor {
    public final HttpClient client;

    public ConnectInterceptor(HttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse intercept(Interceptor.Chain chain) throws IOException {
        AppContext realChain = (AppContext) chain;
        Request request = realChain.request();
        Allocation allocation = realChain.allocation();

        // расширенная проверка соединения нужна, если метод запроса не совпадает с заданным
        boolean doExtensiveHealthChecks = !request.method().equals(StringDecoder.decode(new byte[]{}, ""));
        Exchange httpStream = allocation.newStream(client, chain, doExtensiveHealthChecks);
        RealConnection connection = allocation.connection();

        return realChain.proceed(request, allocation, httpStream, connection);
    }
}
