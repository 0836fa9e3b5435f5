// Stand-in for Firebase Auth's OAuthCredential (com.google.firebase.auth), which is not served here:
// an OAuth 1 access token and its secret from the provider.
package com.google.firebase.auth;

public class OAuthCredential extends AuthCredential {
    private final String accessToken;
    private final String secret;

    public OAuthCredential(String provider, String accessToken, String secret) {
        super(provider);
        this.accessToken = accessToken;
        this.secret = secret;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getSecret() {
        return secret;
    }
}
