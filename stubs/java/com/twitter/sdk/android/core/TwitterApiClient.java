// Stand-in for Twitter Kit's TwitterApiClient (twitter-core), which is not served here.
// Builds Retrofit services (Gson bodies) at TwitterCore's base URL; each request carries the
// session's token in an OAuth Authorization header, and callbacks run on the main thread.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.services.StatusesService;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TwitterApiClient {
    private final TwitterSession session;
    private final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();
    private Retrofit retrofit;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    private synchronized Retrofit retrofit() {
        if (retrofit == null) {
            String base = TwitterCore.getBaseUrl();
            if (base == null) throw new IllegalStateException("TwitterCore.setBaseUrl was not called");
            OkHttpClient.Builder http = new OkHttpClient.Builder();
            // The header carries only the session token, with no signature; Twitter Kit instead
            // signs each request with OAuth 1.0a, using the consumer key and secret and the token
            // secret.
            if (session != null && session.getAuthToken() != null) {
                String header = "OAuth oauth_token=\"" + session.getAuthToken().token + "\"";
                http.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("Authorization", header).build()));
            }
            Handler main = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(base.endsWith("/") ? base : base + "/")
                    .client(http.build())
                    .callbackExecutor(main::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    @SuppressWarnings("unchecked")
    protected <T> T getService(Class<T> service) {
        return (T) services.computeIfAbsent(service, c -> retrofit().create(c));
    }

    public StatusesService getStatusesService() {
        return getService(StatusesService.class);
    }
}
