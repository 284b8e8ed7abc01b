/*
 * Maps a lead download reply: the list of leads, a total count and two timestamp strings. The
 * timestamps stay as raw strings and no date parsing happens here. Primitive counts default to 0
 * when their keys are missing, while the list and strings stay null.
 */
package com.zenvonor.showlink.webservices.responses;

import com.google.gson.annotations.SerializedName;
import com.zenvonor.showlink.entities.Lead;

import java.util.ArrayList;

public class LeadDownloadResponse extends BaseResponse {

    public static final transient String NEW_LAST_DOWNLOAD_TIMESTAMP = "NewLastDownloadTimestamp";
    @SerializedName(NEW_LAST_DOWNLOAD_TIMESTAMP) private String mNewLastDownloadTimestamp;
    public String getNewLastDownloadTimestamp() { return mNewLastDownloadTimestamp; }

    public static final transient String SHOW_INFO_LAST_UPDATE_TIMESTAMP = "ShowInfoLastUpdateTimestamp";
    @SerializedName(SHOW_INFO_LAST_UPDATE_TIMESTAMP) private String mShowInfoLastUpdateTimestamp;
    public String getShowInfoLastUpdateTimestamp() { return mShowInfoLastUpdateTimestamp; }

    public static final transient String LEADS = "Leads";
    @SerializedName(LEADS) private ArrayList<Lead> mLeads;
    /**
     * Returns the live list Gson built, or null if "Leads" was absent; changes to it alter this
     * response.
     */
    public ArrayList<Lead> getLeads() { return mLeads; }

    public static final transient String TOTAL_COUNT = "TotalCount";
    @SerializedName(TOTAL_COUNT) private int mTotalCount;
    /**
     * A missing "TotalCount" key reads as 0 because the field is a primitive int.
     */
    public int getTotalCount() { return mTotalCount; }

    public static final transient String LEAD_COUNT = "LeadCount";
    @SerializedName(LEAD_COUNT) private int mLeadCount;
}
