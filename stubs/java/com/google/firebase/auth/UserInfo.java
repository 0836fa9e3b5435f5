// Stand-in for Firebase Auth's UserInfo (com.google.firebase.auth), which is not served here: a
// user's id at one identity provider.
package com.google.firebase.auth;

public interface UserInfo {
    String getUid();

    String getProviderId();
}
