package com.bt.mnie.mx;

/**
 * Specifies the category types for each of the wispr messages
 */
public enum WisprCategory {
    XMLParseError, Unknown, TestPage, Redirect, Proxy, AuthenticationReply, AuthenticationPollReply, LogoffReply, AbortReply
}
