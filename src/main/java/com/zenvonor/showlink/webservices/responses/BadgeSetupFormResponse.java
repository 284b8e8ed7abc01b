/*
 * Holds the single "Msg" text returned by the badge setup form call, alongside the inherited
 * success and error fields.
 */
package com.zenvonor.showlink.webservices.responses;

import com.google.gson.annotations.SerializedName;

public class BadgeSetupFormResponse extends BaseResponse {

    public static final transient String MESSAGE = "Msg";
    @SerializedName(MESSAGE)
    private String mMessage;

    public String getMessage() {
        return mMessage;
    }
}
