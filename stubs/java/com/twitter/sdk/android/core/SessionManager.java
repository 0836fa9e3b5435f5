// Stand-in for Twitter Kit's session manager (twitter-core), which is not served here: holds the
// active session in memory for the app's run.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private volatile T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        if (session == null) throw new IllegalArgumentException("Session must not be null");
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
