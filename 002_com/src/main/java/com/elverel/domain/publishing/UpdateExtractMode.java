/*
 * Two extract update modes whose toString gives the lowercase wire text, with a case-insensitive
 * lookup from that text.
 */
package com.elverel.domain.publishing;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

public enum UpdateExtractMode {
  Append("append"),
  Replace("replace");

  private final String m_name;

  UpdateExtractMode(String name) {
    m_name = name;
  }

  @Override
  public String toString() {
    return m_name;
  }

  /**
   * Compares against toString, not the constant name, so "REPLACE" gives Replace. Null throws
   * NullPointerException, and unmatched text throws IllegalArgumentException.
   */
  public static UpdateExtractMode valueOfIgnoreCase(String stringValue) {
    Objects.requireNonNull(stringValue);
    Optional<UpdateExtractMode> foundMode = Arrays.stream(UpdateExtractMode.values())
      .filter(mode -> stringValue.equalsIgnoreCase(mode.toString()))
      .findFirst();

    if (!foundMode.isPresent()) {
      throw new IllegalArgumentException(stringValue + " does not match any value in enum UpdateExtractMode");
    }

    return foundMode.get();
  }
}
