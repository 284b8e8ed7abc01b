/*
 * Carries only the inherited request name, API version and session token, with no fields of its
 * own.
 */
package com.zenvonor.showlink.webservices.requests;

public class BadgeDelimiterListRequest extends SessionTokenRequest {
    public static final transient String REQUEST_NAME = "BadgeDelimiterList";

    public BadgeDelimiterListRequest() {
        super(REQUEST_NAME);
    }
}
