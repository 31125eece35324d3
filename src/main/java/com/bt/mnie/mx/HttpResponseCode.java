/*
 * Maps the handled HTTP status codes to single-bit values for masking.
 */
package com.bt.mnie.mx;

public enum HttpResponseCode {

  invalid(1),
  Code200(2),
  Code301(4),
  Code302(8),
  Code307(16);

  private final int value;

  public int getValue() {
    return value;
  }

  private HttpResponseCode(int val) {
    value = val;
  }
}
