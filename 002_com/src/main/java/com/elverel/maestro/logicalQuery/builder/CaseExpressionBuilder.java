/*
 * Collects the branch expressions of a CASE expression, one per addChild call, and builds a
 * CaseExpression from them. reverseLists flips the collected order in place, and build hashes the
 * class with a canonicalized form of the list while passing the list itself, as collected, to the
 * instance.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.builder.utility.Canonicalize;
import com.elverel.maestro.logicalQuery.instance.CaseExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class CaseExpressionBuilder extends Builder {

  private List<LogicalExpression> m_logicalExp;

  public CaseExpressionBuilder setLogicalExp(List<LogicalExpression> expressions) {
    m_logicalExp = expressions;
    return this;
  }

  public CaseExpressionBuilder addExpression(LogicalExpression expression) {
    if (m_logicalExp == null) {
      // The list is created on the first add, so m_logicalExp stays null when no expression is
      // ever added.
      m_logicalExp = new ArrayList<LogicalExpression>(); }
    m_logicalExp.add(expression);
    return this;
  }

  @Override
  public void addChild(Element child) {
    if (child instanceof LogicalExpression) {
      addExpression((LogicalExpression) child);
    } else {
      throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }
  }

  @Override
  public void reverseLists() {
    if (m_logicalExp != null)
      Collections.reverse(m_logicalExp);
  }

  @Override
  public CaseExpression build() {
    int hashCode = Objects.hash(CaseExpression.class, Canonicalize.list(m_logicalExp));
    return new CaseExpression(hashCode, m_logicalExp);
  }
}
