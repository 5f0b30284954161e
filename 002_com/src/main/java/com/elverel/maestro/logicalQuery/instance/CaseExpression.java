/*
 * Case expression node holding its child expressions in a list, with a hash code supplied by its
 * creator; each construction is reported to QuerySerializationMetrics.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.metrics.QuerySerializationMetrics;

import java.util.List;
import java.util.Objects;

public class CaseExpression implements LogicalExpression {
  private final int m_hashCode;
  private final List<LogicalExpression> m_logicalExp;

  public CaseExpression(int hashCode, List<LogicalExpression> logicalExp) {
    m_hashCode = hashCode;
    m_logicalExp = logicalExp;
    QuerySerializationMetrics.reportInstanceCreated(getClass().getName());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true; }
    if (o == null || getClass() != o.getClass()) {
      return false; }
    CaseExpression other = (CaseExpression) o;
    // Lists compare element by element in order, so reordered children make unequal nodes even
    // when the supplied hashes match.
    return m_hashCode == other.m_hashCode && Objects.equals(m_logicalExp, other.m_logicalExp);
  }

  @Override
  public int hashCode() {
    return m_hashCode;
  }
}
