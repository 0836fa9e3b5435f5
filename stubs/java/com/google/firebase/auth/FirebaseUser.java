// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase.auth), which is not served here:
// the signed-in user's id, name and photo, and the provider it signed in with (the local account's
// id is its id there too).
package com.google.firebase.auth;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final Uri photoUrl;
    private final String providerId;

    public FirebaseUser(String uid, String displayName, Uri photoUrl, String providerId) {
        this.uid = uid;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.providerId = providerId;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** The user's account at the provider it signed in with. */
    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(new UserInfo() {
            public String getUid() {
                return uid;
            }

            public String getProviderId() {
                return providerId;
            }
        });
    }
}
