/*
 * Searches for shows by name. The search type is an int that is passed through unchanged, and
 * neither value is validated here.
 */
package com.zenvonor.showlink.webservices.requests;

import com.google.gson.annotations.SerializedName;

public class ShowListRequest extends SessionTokenRequest {
    public static final transient String REQUEST_NAME = "ShowList";
    public static final transient String SEARCH_TYPE = "SearchType";

    @SerializedName("ShowName")
    private String mShowName;

    @SerializedName(SEARCH_TYPE)
    private int mSearchType;

    public ShowListRequest(String showName, int searchType) {
        super(REQUEST_NAME);
        mSearchType = searchType;
        mShowName = showName;
    }
}
