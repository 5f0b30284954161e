package com.elverel.maestro.logicalQuery.builder.utility;

import java.util.Collections;
import java.util.List;

/**
 * Canonical forms of builder values for hashing.
 */
public final class Canonicalize {

  private Canonicalize() {
  }

  /**
   * A list that was never set and an empty list are the same list.
   */
  public static <T> List<T> list(List<T> list) {
    return list == null ? Collections.<T>emptyList() : list;
  }
}
