/*
 * Integer result codes that AuthTokenHelper passes with USER_LOGIN dispatches.
 */
package net.garrimex.data.logic.auth;

public class LoginStatus {

    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_INVALID_UID = -1;
    public static final int STATUS_AUTH_ERROR = -2;

}
