package com.bt.mnie.mx;

/**
 * The different types of responses that can be received from an authentication server
 */
public enum WisprResponseType {
    Redirect,
    Proxy,
    AuthNotification,
    LogoffNotification,
    AuthPollResponse,
    AbortLogin
}
