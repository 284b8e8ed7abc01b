/*
 * Adds the session token from the User singleton to a request. Most request types here extend it.
 */
package com.zenvonor.showlink.webservices.requests;

import com.google.gson.annotations.SerializedName;
import com.zenvonor.showlink.entities.User;

public class SessionTokenRequest extends BaseRequest {
    public static final transient String REQUEST_NAME = "SessionToken";
    public static final transient String SESSION_TOKEN = "SessionToken";
    @SerializedName(SESSION_TOKEN)
    private String mSessionToken;

    public SessionTokenRequest() {
        // The request name and the session token key are the same string.
        this(REQUEST_NAME);
    }

    public SessionTokenRequest(String requestName) {
        super(requestName);
        User user = User.getInstance();
        // The token is copied once at construction, so a request built before login keeps that
        // earlier value, possibly null.
        mSessionToken = user.getSessionToken();
    }
}
