/*
 * Attaches the registration id held by SAGEFirebaseInstanceIDService as the PushToken field.
 * LoginRequest reuses it through the constructor that takes a request name.
 */
package com.zenvonor.showlink.webservices.requests;

import com.google.gson.annotations.SerializedName;
import com.zenvonor.showlink.utils.SAGEFirebaseInstanceIDService;

public class SavePushTokenRequest extends SessionTokenRequest {
    public static final transient String REQUEST_NAME = "SavePushToken";
    public static final transient String PUSH_TOKEN = "PushToken";
    @SerializedName(PUSH_TOKEN)
    protected String mPushToken;

    public SavePushTokenRequest() {
        // Lets a subclass such as LoginRequest change the request name while still getting the
        // push token.
        this(REQUEST_NAME);
    }

    public SavePushTokenRequest(String requestName){
        super(requestName);
        String pushToken = SAGEFirebaseInstanceIDService.getRegistrationId();
        // When the id is null or empty, mPushToken keeps its default of null and is not sent.
        if (pushToken != null && !pushToken.isEmpty()) {
            mPushToken = pushToken;
        }
    }
}
