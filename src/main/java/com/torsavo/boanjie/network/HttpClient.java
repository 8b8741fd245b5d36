/*
 * Sends each request as a JSON POST on OkHttp's worker threads and delivers the outcome to a
 * ResponseCallback on the main thread. Network errors, non-2xx statuses and failed body reads all
 * end in onFailure; only a fully read body reaches onSuccess. One shared client stores cookies in
 * a single list keyed by cookie name alone, so a cookie set by any response goes out on every
 * later request to any host. resolve rewrites the origin before each request is built.
 */
package com.torsavo.boanjie.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts JSON to the platform's server and answers on the main thread. The session cookie is kept
 * for the whole process. The system property {@code boanjie.server} (for example
 * "http://127.0.0.1:8123") points every request at another server origin; unset, URLs go out as
 * written.
 */
public class HttpClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared by every request; guarded by synchronizing on the list itself because OkHttp calls
     * the jar from its worker threads.
     */
    private static final List<Cookie> cookies = new ArrayList<>();

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                    synchronized (cookies) {
                        for (Cookie cookie : list) {
                            // Removes any stored cookie with the same name before adding the new
                            // one, so a fresh session value replaces the old one. Walking
                            // backwards keeps the indices valid while removing; domain and path
                            // play no part in the match.
                            for (int i = cookies.size() - 1; i >= 0; i--) {
                                if (cookies.get(i).name().equals(cookie.name())) {
                                    cookies.remove(i);
                                }
                            }
                            cookies.add(cookie);
                        }
                    }
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    synchronized (cookies) {
                        // Returns a copy, so a later save cannot change the list that OkHttp is
                        // iterating.
                        return new ArrayList<>(cookies);
                    }
                }
            }).build();

    public static void post(Context context, String json, String url, final ResponseCallback callback) {
        // Enqueues rather than executes, so post returns at once and the result arrives only
        // through the callback.
        Request request = new Request.Builder().url(resolve(url)).post(RequestBody.create(JSON, json)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp calls back on a worker thread; posting to the main looper lets callbacks
                // touch views, as the list fragments do.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // A non-2xx status is turned into an IOException so it takes the same path as
                    // a network error: a 500 reaches onFailure with the message "HTTP 500".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    body = response.body().string();
                } catch (final IOException e) {
                    // Reuses the failure route, so the caller gets onFailure on the main thread
                    // instead of onSuccess.
                    onFailure(call, e);
                    return;
                } finally {
                    // Closing in finally releases the response whether the body was read or not.
                    response.close();
                }
                final String result = body;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }

    /** Replaces the URL's origin by the server setting, when there is one. */
    static String resolve(String url) {
        String origin = System.getProperty("boanjie.server");
        if (origin == null || origin.isEmpty()) {
            return url;
        }
        // The search starts just past the scheme separator, so its own slashes are skipped; for a
        // URL without "://" the search starts at index 2.
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return origin + (pathStart < 0 ? "/" : url.substring(pathStart));
    }
}
