/*
 * Holds the badge key string read from a reply's "BadgeKey" field, on top of the success and error
 * fields inherited from BaseResponse.
 */
package com.zenvonor.showlink.webservices.responses;

import com.google.gson.annotations.SerializedName;

public class AutoCreateBadgeKeyResponse extends BaseResponse {

    public static final transient String BADGE_KEY = "BadgeKey";
    @SerializedName(BADGE_KEY)
    private String mBadgeKey;

    public String getBadgeKey() {
        return mBadgeKey;
    }
}
