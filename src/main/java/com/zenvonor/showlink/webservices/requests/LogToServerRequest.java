/*
 * Sends an event record for a show: a numeric event id plus free-form event data, along with the
 * inherited session token.
 */
package com.zenvonor.showlink.webservices.requests;

import com.google.gson.annotations.SerializedName;

public class LogToServerRequest extends SessionTokenRequest {
    public static final transient String REQUEST_NAME = "LogToServer";

    public static final transient String EVENT_ID = "EventID";
    public static final transient String EVENT_DATA = "EventData";

    /**
     * An event id a caller can pass as eventID. This class itself never reads it.
     */
    public static final int SCANNER_ABRUPTLY_DISCONNECTED = 105;

    @SerializedName("AcctShowID")
    private int mAcctShowId;
    @SerializedName(EVENT_ID)
    private int mEventID;
    @SerializedName(EVENT_DATA)
    private String mEventData;

    public LogToServerRequest(int acctShowID, int eventID, String eventData) {
        super(REQUEST_NAME);
        mAcctShowId = acctShowID;
        mEventID = eventID;
        mEventData = eventData;
    }
}
