/*
 * Static OkHttp helpers that each build a new client per call. The blocking GET and POST helpers
 * return the body text or null. The asynchronous GET and POST helpers hand the response to a
 * caller-supplied Callback.
 */
package app.http2;

import java.io.IOException;

import strings.StringDecoder;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {

    public static String fetchText(String url) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        String result = null;
        // Blocks the calling thread, so on Android it must run off the main thread. The body is
        // returned whatever the status code, and any exception yields null.
        try (Response response = client.newCall(request).execute()) {
            result = response.body().string();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    public static void getAsync(String url, Callback callback) {
        new OkHttpClient().newCall(
                new Request.Builder().url(url).build())
                .enqueue(callback);
    }


    public static String postForm(String url, String data) {
        OkHttpClient client = new OkHttpClient();
        // Sends data as the raw request body under a decoded media type.
        RequestBody body = RequestBody.create(MediaType.parse(StringDecoder.decode(new byte[]{}, "")), data);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        String result = null;
        try (Response response = client.newCall(request).execute()) {
            // A non-success status is thrown and then caught below, so the caller gets null, just
            // as for a network failure.
            if (!response.isSuccessful())
                throw new IOException(StringDecoder.decode(new byte[]{}, "")
                        + response);
            result = response.body().string();

        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return result;
    }


    public static void postAsync(String url, Callback callback) {
        String jsonString = StringDecoder.decode(new byte[]{}, "");
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse(StringDecoder.decode(new byte[]{}, ""));
        // sends an empty form body
        RequestBody requestBody = new FormBody.Builder().build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        try {
            client.newCall(request).enqueue(callback);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


}
