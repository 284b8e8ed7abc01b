/*
 * Holds the login page message and keeps one shared instance of this response for the whole
 * process.
 */
package com.zenvonor.showlink.webservices.responses;

import com.google.gson.annotations.SerializedName;

public class LoginPageResponse extends BaseResponse {

    /**
     * Written only by setInstance and read by getInstance; it starts as null.
     */
    private static LoginPageResponse sInstance;
    public static final transient String LOGIN_PAGE_MESSAGE = "LoginPageMsg";

    @SerializedName(LOGIN_PAGE_MESSAGE) private String mLoginPageMsg;

    public String getLoginPageMsg() {
        return mLoginPageMsg;
    }

    /**
     * Lazily creates an empty instance on first use, so the result is not null unless
     * setInstance(null) was called; that empty instance has a null message.
     */
    public static LoginPageResponse getInstance() {
        if (sInstance == null) {
            sInstance = new LoginPageResponse();
        }
        return sInstance;
    }

    public static void setInstance(LoginPageResponse response) {
        sInstance = response;
    }
}
