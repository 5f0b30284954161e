/*
 * Byte tags for a union of key-value kinds; names is indexed by tag, so name throws outside 0 to
 * 2.
 */
package com.elverel.endeavour.protocol.v1.types;

public final class AnyKeyAnyValue {
  private AnyKeyAnyValue() { }
  public static final byte NONE = 0;
  public static final byte StringKeyAnyValue = 1;
  public static final byte StandardKeyAnyValue = 2;

  public static final String names[] = { "NONE", "StringKeyAnyValue", "StandardKeyAnyValue", };

  public static String name(int e) { return names[e]; }
}
