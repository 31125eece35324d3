/*
 * Defines the WISPr response codes, each with its own single-bit value, so that codes can be OR-ed
 * into one int mask and tested with bitwise AND.
 */
package com.bt.mnie.mx;

/**
 * Response codes of the WISPr messages, as bit flags
 */
public enum WisprResponse
{
    NoError(1),
    LoginSuccess(1 << 1),
    LoginFailure(1 << 2),
    RadiusErrorTimeout(1 << 3),
    RadiusAdminError(1 << 4),
    LogoffSuccess(1 << 5),
    LoginAbort(1 << 6),
    ProxyRepeat(1 << 7),
    AuthPending(1 << 8),
    GatewayInternalError(1 << 9);

    /**
     * Set once by the constructor; for example, AuthPending holds 1 << 8 = 256.
     */
    private final int value;

    public int getValue() {
        return value;
    }

    WisprResponse(int val) {
        this.value = val;
    }
}
