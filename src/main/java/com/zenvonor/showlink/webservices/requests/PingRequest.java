/*
 * Extends BaseRequest directly, so it sends no session token.
 */
package com.zenvonor.showlink.webservices.requests;

public class PingRequest extends BaseRequest {
    public static final transient String REQUEST_NAME = "Ping";

    public PingRequest() {
        super(REQUEST_NAME);

    }
}
