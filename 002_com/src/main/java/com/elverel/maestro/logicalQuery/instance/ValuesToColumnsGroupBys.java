/*
 * Holds a list of field names with a hash code supplied by its creator, and reports each
 * construction to QuerySerializationMetrics. It implements no Element type, so it cannot be passed
 * to a Builder as a child.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.metrics.QuerySerializationMetrics;

import java.util.List;
import java.util.Objects;

public class ValuesToColumnsGroupBys {
  private final int m_hashCode;
  private final List<String> m_field;

  public ValuesToColumnsGroupBys(int hashCode, List<String> field) {
    m_hashCode = hashCode;
    m_field = field;
    QuerySerializationMetrics.reportInstanceCreated(getClass().getName());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true; }
    if (o == null || getClass() != o.getClass()) {
      return false; }
    ValuesToColumnsGroupBys other = (ValuesToColumnsGroupBys) o;
    return m_hashCode == other.m_hashCode && Objects.equals(m_field, other.m_field);
  }

  @Override
  public int hashCode() {
    return m_hashCode;
  }
}
