// Stand-in for the Facebook login SDK, which can't be had here: the access token of a sign-in,
// "facebook:" + the account's e-mail (see LoginManager).
package com.facebook;

public class AccessToken {

    private final String token;
    /** The signed-in account's e-mail, answered by the "me" request. */
    final String email;

    public AccessToken(String token, String email) {
        this.token = token;
        this.email = email;
    }

    public String getToken() {
        return token;
    }
}
