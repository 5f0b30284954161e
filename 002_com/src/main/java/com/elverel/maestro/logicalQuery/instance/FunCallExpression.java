/*
 * Function call node naming the function, its argument expressions and whether its result is
 * scalar or aggregate, with a hash code supplied by its creator; each construction is reported to
 * QuerySerializationMetrics.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.metrics.QuerySerializationMetrics;

import java.util.List;
import java.util.Objects;

public class FunCallExpression implements LogicalExpression {
  private final int m_hashCode;
  private final List<LogicalExpression> m_logicalExp;
  private final String m_function;
  private final ShapeEnum m_shape;

  public FunCallExpression(int hashCode, List<LogicalExpression> logicalExp, String function,
                           ShapeEnum shape) {
    m_hashCode = hashCode;
    // The argument list is kept as passed, not copied, so later changes to it alter equality while
    // the stored hash stays the same.
    m_logicalExp = logicalExp;
    m_function = function;
    m_shape = shape;
    QuerySerializationMetrics.reportInstanceCreated(getClass().getName());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true; }
    if (o == null || getClass() != o.getClass()) {
      return false; }
    FunCallExpression other = (FunCallExpression) o;
    return m_hashCode == other.m_hashCode && Objects.equals(m_logicalExp, other.m_logicalExp)
      && Objects.equals(m_function, other.m_function) && m_shape == other.m_shape;
  }

  @Override
  public int hashCode() {
    return m_hashCode;
  }
}
