package com.melvabex.orderalert.library.model;

/**
 * A token issued by the API: the secret token from connect, or the access token it is exchanged
 * for.
 */
public class Token {
    public String secretToken;
    public String accessToken;

    @Override
    public String toString() {
        return "Token{secret=" + (secretToken != null) + ", access=" + (accessToken != null) + "}";
    }
}
