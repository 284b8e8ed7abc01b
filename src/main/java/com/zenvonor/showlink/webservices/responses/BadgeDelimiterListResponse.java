/*
 * Carries the badge key delimiters that Gson reads from a reply's "List" field, each element built
 * by whatever deserializer is registered for BadgeKeyDelimiter.
 */
package com.zenvonor.showlink.webservices.responses;

import com.google.gson.annotations.SerializedName;
import com.zenvonor.showlink.entities.BadgeKeyDelimiter;

import java.util.ArrayList;
import java.util.Collection;

public class BadgeDelimiterListResponse extends BaseResponse {

    public static final transient String LIST = "List";
    @SerializedName(LIST)
    private ArrayList<BadgeKeyDelimiter> mList;

    public static final transient String COUNT = "Count";
    @SerializedName(COUNT)
    private int mCount;

    /**
     * Returns the list field itself, not a copy, or null when the reply had no "List" key.
     */
    public Collection<BadgeKeyDelimiter> getList() {
        return mList;
    }
}
