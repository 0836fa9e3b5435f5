// Stand-in for Twitter Kit's Tweet model (twitter-core), which is not served here: the fields the
// app reads, filled by Gson from the API's JSON.
package com.twitter.sdk.android.core.models;

public class Tweet {
    public final long id;
    public final String text;

    public Tweet(long id, String text) {
        this.id = id;
        this.text = text;
    }
}
