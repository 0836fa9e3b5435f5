// Stand-in for Twitter Kit's TweetComposer (tweet-composer), which is not served here.
// The builder makes an ACTION_SEND intent carrying the tweet's text and link (EXTRA_TEXT) and
// image (EXTRA_STREAM), for whatever app on the device takes it.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

    public static class Builder {
        private String text;
        private URL url;
        private Uri image;

        public Builder(Context context) {
            if (context == null) throw new IllegalArgumentException("Context must not be null.");
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Intent createIntent() {
            StringBuilder body = new StringBuilder(text == null ? "" : text);
            if (url != null) body.append(body.length() > 0 ? " " : "").append(url);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            if (image != null) {
                intent.putExtra(Intent.EXTRA_STREAM, image);
                intent.setType("image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
            }
            return intent;
        }
    }
}
