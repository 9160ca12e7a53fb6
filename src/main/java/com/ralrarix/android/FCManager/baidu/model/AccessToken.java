/*
 * Immutable holder for one access token string, set once in the constructor.
 */
package com.ralrarix.android.FCManager.baidu.model;

public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
