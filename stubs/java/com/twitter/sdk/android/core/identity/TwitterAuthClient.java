// Stand-in for Twitter Kit's TwitterAuthClient (twitter-core), which is not served here.
// Sign-in goes through the FirebaseAuth stand-in, which completes at once, so no authorization is
// ever waiting for an activity result: onActivityResult only logs what it was given.
package com.twitter.sdk.android.core.identity;

import android.content.Intent;
import android.util.Log;

public class TwitterAuthClient {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TwitterAuthClient", "onActivityResult " + requestCode + "/" + resultCode + ": no authorization in progress");
    }
}
