/*
 * Operator node holding, in final fields, an input operator, measure and group-by binding lists,
 * and a hash code its creator supplies instead of one computed from the fields. Each construction
 * is reported to QuerySerializationMetrics under the full class name.
 */
package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.metrics.QuerySerializationMetrics;

import java.util.Objects;

public class Aggregate implements LogicalOperator {
  private final int m_hashCode;
  private final ListOfBindings m_measures;
  private final ListOfBindings m_groupbys;
  private final LogicalOperator m_logicalOp;

  public Aggregate(int hashCode, ListOfBindings measures, ListOfBindings groupbys,
                   LogicalOperator logicalOp) {
    m_hashCode = hashCode;
    m_measures = measures;
    m_groupbys = groupbys;
    m_logicalOp = logicalOp;
    QuerySerializationMetrics.reportInstanceCreated(getClass().getName());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true; }
    if (o == null || getClass() != o.getClass()) {
      return false; }
    Aggregate other = (Aggregate) o;
    // The stored hash is compared first, so nodes with equal children but supplied hashes of 7 and
    // 9 are unequal; the input operator is compared through its own equals.
    return m_hashCode == other.m_hashCode && Objects.equals(m_measures, other.m_measures)
      && Objects.equals(m_groupbys, other.m_groupbys) && Objects.equals(m_logicalOp, other.m_logicalOp);
  }

  @Override
  public int hashCode() {
    return m_hashCode;
  }
}
