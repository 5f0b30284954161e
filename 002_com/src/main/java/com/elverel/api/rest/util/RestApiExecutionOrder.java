/*
 * Lists the two execution orders, each with a display name and a parallel flag. It converts to a
 * constant from a boolean or from the constant name.
 */
package com.elverel.api.rest.util;

public enum RestApiExecutionOrder {
  PARALLEL("Parallel", true), SERIAL("Serial", false);

  final String m_name;
  final boolean m_isParallel;

  private RestApiExecutionOrder(final String name, final boolean isParallel) {
    m_name = name;
    m_isParallel = isParallel;
  }

  public String getName() {
    return m_name;
  }

  public boolean isParallel() {
    return m_isParallel;
  }

  public static RestApiExecutionOrder fromBoolean(final boolean isParallel) {
    return (isParallel) ? PARALLEL : SERIAL;
  }

  /**
   * Matches the constant names, not the display names, ignoring case: "parallel" gives PARALLEL,
   * and any other text, null included, returns null.
   */
  public static RestApiExecutionOrder fromString(final String name) {
    if (PARALLEL.toString().equalsIgnoreCase(name)) {
      return PARALLEL;
    } else if (SERIAL.toString().equalsIgnoreCase(name)) {
      return SERIAL;
    }
    return null;
  }
}
