/*
 * Site states, parsed from text regardless of case; a null or unknown name throws.
 */
package com.elverel.domain.multiinstance;

public enum SiteState {
  ACTIVE,
  SUSPENDED,
  LOCKED;

  public static SiteState parse(String value) {
    return SiteState.valueOf(SiteState.class, value.toUpperCase());
  }
}
