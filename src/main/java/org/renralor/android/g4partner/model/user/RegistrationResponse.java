package org.renralor.android.g4partner.model.user;

/**
 * Reply of the login: result is "ok" on success, with the user's id and token.
 */
public class RegistrationResponse {
    private String result;
    private int userId;
    private String token;

    public String getResult() {
        return result;
    }

    public int getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
