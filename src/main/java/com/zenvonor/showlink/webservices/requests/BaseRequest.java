/*
 * Root of every request type: it holds the two fields each JSON request carries, the API version
 * and the request name, and writes a log line each time a request is built.
 */
package com.zenvonor.showlink.webservices.requests;

import com.google.gson.annotations.SerializedName;
import com.zenvonor.showlink.utils.LogHelper;

public class BaseRequest {

    public static final transient String REQUEST = "Request";
    public static final transient String APIVER = "APIVer";
    @SerializedName(APIVER)
    private final int mVersion;
    @SerializedName(REQUEST)
    private final String mRequestName;

    public BaseRequest(String requestName) {
        // Every request sends this same fixed version number.
        mVersion = 170;
        mRequestName = requestName;
        // getClass() returns the runtime subclass, so the log names that subclass's fully
        // qualified class, for example LoginRequest, even though this runs in the base
        // constructor.
        LogHelper.log(getClass().getName() + " New request created - " + requestName);
    }
}
