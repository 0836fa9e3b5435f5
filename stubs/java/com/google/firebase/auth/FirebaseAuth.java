// Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase.auth), which is not served here.
// Sign-in is plain and local: it completes with the account a test or a run sets through
// setLocalAccount, and fails when none is set. It completes at once, so nothing is ever pending.
package com.google.firebase.auth;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static volatile String[] localAccount;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The account the next sign-in completes with; an OAuth token and secret go with it. */
    public static void setLocalAccount(String uid, String displayName, String photoUrl, String token, String secret) {
        localAccount = new String[]{uid, displayName, photoUrl, token, secret};
    }

    public static void clearLocalAccount() {
        localAccount = null;
    }

    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        String[] a = localAccount;
        if (a == null) {
            return Tasks.forException(new IllegalStateException("No local account set for " + provider.getProviderId()));
        }
        FirebaseUser user = new FirebaseUser(a[0], a[1], a[2] == null ? null : Uri.parse(a[2]), provider.getProviderId());
        return Tasks.forResult(new AuthResult(user, new OAuthCredential(provider.getProviderId(), a[3], a[4])));
    }
}
