// Stand-in for Twitter Kit's TwitterCore (twitter-core), which is not served here.
// Holds the session manager and the base URL of Twitter's API, which a test or a run sets to the
// local replacement server (stubs/server/TwitterApi.java); no address is named here.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();
    private static volatile String baseUrl;

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    /** The API's base URL, e.g. "http://127.0.0.1:8080/"; TwitterApiClient fails without it. */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }
}
