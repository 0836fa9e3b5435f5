// Stand-in for Firebase Auth's AuthCredential (com.google.firebase.auth), which is not served here:
// a credential from an identity provider.
package com.google.firebase.auth;

public abstract class AuthCredential {
    private final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }
}
