package com.zenvonor.showlink.webservices.requests;

import com.google.gson.annotations.SerializedName;
import com.zenvonor.showlink.entities.Lead;

import java.util.ArrayList;

/**
 * Uploads a list of Lead objects for one show, together with a count that is taken from the list
 * when the request is built.
 */
public class LeadUploadRequest extends SessionTokenRequest {
    public static final transient String REQUEST_NAME = "LeadUpload";
    public static final transient String LEAD_COUNT = "LeadCnt";
    public static final transient String LEADS = "Leads";
    @SerializedName("AcctShowID")
    private int mAcctShowID;
    @SerializedName(LEAD_COUNT)
    private int mLeadCount;
    @SerializedName(LEADS)
    private ArrayList<Lead> mLeads;

    public LeadUploadRequest(int acctShowID, ArrayList<Lead> leads) {
        super(REQUEST_NAME);
        this.mAcctShowID = acctShowID;
        // Calling size() here throws a NullPointerException when leads is null. The count is taken
        // only once, and the list reference is stored as is, so adding to the list later makes
        // LeadCnt differ from the number of Leads serialized.
        this.mLeadCount = leads.size();
        this.mLeads = leads;
    }

}
