/*
 * Extends BaseRequest directly, so unlike most requests here it sends no session token.
 */
package com.zenvonor.showlink.webservices.requests;

public class LoginPageRequest extends BaseRequest {
    public static final transient String REQUEST_NAME = "LoginPage";

    public LoginPageRequest() {
        super(REQUEST_NAME);

    }
}
