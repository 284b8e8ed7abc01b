/*
 * Builds the EmailLeadList request from a show id, a recipient address, a subject and a body. The
 * session token is added by the superclass.
 */
package com.zenvonor.showlink.webservices.requests;

import com.google.gson.annotations.SerializedName;

public class EmailLeadsRequest extends SessionTokenRequest {
    public static final transient String REQUEST_NAME = "EmailLeadList";
    public static final transient String TO_EMAIL = "ToEmail";
    public static final transient String SUBJECT = "Subject";
    public static final transient String BODY = "Body";

    /**
     * This key is a literal here, while the other three keys use the constants above. The fields
     * are not final, although nothing in this class changes them after construction.
     */
    @SerializedName("AcctShowID")
    private int mAcctShowID;

    @SerializedName(TO_EMAIL)
    private String mToEmail;

    @SerializedName(SUBJECT)
    private String mSubject;

    @SerializedName(BODY)
    private String mBody;

    public EmailLeadsRequest(int acctShowID, String toEmail, String subject, String body) {
        super(REQUEST_NAME);
        this.mAcctShowID = acctShowID;
        this.mToEmail = toEmail;
        this.mSubject = subject;
        this.mBody = body;
    }
}
