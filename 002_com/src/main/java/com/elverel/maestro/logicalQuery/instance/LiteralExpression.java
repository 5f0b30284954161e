/*
 * Literal node whose value is kept as a string, with a hash code supplied by its creator; equality
 * needs both the hash and the string to match, and a null value equals only another null. Each
 * construction is reported to QuerySerializationMetrics.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.metrics.QuerySerializationMetrics;

import java.util.Objects;

public class LiteralExpression implements LogicalExpression {
  private final int m_hashCode;
  private final String m_value;

  public LiteralExpression(int hashCode, String value) {
    m_hashCode = hashCode;
    m_value = value;
    QuerySerializationMetrics.reportInstanceCreated(getClass().getName());
  }

  public String getValue() {
    return m_value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true; }
    if (o == null || getClass() != o.getClass()) {
      return false; }
    LiteralExpression other = (LiteralExpression) o;
    return m_hashCode == other.m_hashCode && Objects.equals(m_value, other.m_value);
  }

  @Override
  public int hashCode() {
    return m_hashCode;
  }
}
