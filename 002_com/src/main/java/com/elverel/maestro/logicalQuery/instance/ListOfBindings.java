/*
 * Binding-list node identified only by its kind string and a hash code supplied by its creator; it
 * holds no bindings itself, so two lists of one kind with the same hash are equal. Each
 * construction is reported to QuerySerializationMetrics.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.metrics.QuerySerializationMetrics;

import java.util.Objects;

/**
 * A list of bindings of one kind (such as "measures" or group-bys).
 */
public class ListOfBindings implements Element {
  private final int m_hashCode;
  private final String m_kind;

  public ListOfBindings(int hashCode, String kind) {
    m_hashCode = hashCode;
    m_kind = kind;
    QuerySerializationMetrics.reportInstanceCreated(getClass().getName());
  }

  public String getKind() {
    return m_kind;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true; }
    if (o == null || getClass() != o.getClass()) {
      return false; }
    ListOfBindings other = (ListOfBindings) o;
    return m_hashCode == other.m_hashCode && Objects.equals(m_kind, other.m_kind);
  }

  @Override
  public int hashCode() {
    return m_hashCode;
  }
}
