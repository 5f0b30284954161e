/*
 * Collects a function name, shape, optional collation and argument expressions, and builds a
 * FunCallExpression. Arguments arrive through addChild or addExpression and can be reversed in
 * place with reverseLists. build first runs validate, which for the recollate function checks the
 * argument count and puts the collation literal second, then hashes the possibly reordered list
 * with the function and shape. The collation is used only by that check and is not passed to the
 * instance.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.builder.exception.IncorrectNumberOfChildExpressionsException;
import com.elverel.maestro.logicalQuery.builder.exception.MissingCollationException;
import com.elverel.maestro.logicalQuery.instance.FunCallExpression;
import com.elverel.maestro.logicalQuery.instance.LiteralExpression;
import com.elverel.maestro.logicalQuery.instance.ShapeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FunCallExpressionBuilder extends Builder {
  private List<LogicalExpression> m_logicalExp;
  private String m_function;
  private ShapeEnum m_shape;
  private String m_collation;

  public FunCallExpressionBuilder setLogicalExp(List<LogicalExpression> expressions) {
    m_logicalExp = expressions;
    return this;
  }

  public FunCallExpressionBuilder addExpression(LogicalExpression expression) {
    if (m_logicalExp == null) {
      m_logicalExp = new ArrayList<LogicalExpression>(); }
    m_logicalExp.add(expression);
    return this;
  }

  public FunCallExpressionBuilder setFunction(String function) {
    m_function = function;
    return this;
  }

  public FunCallExpressionBuilder setCollation(String collation) {
    m_collation = collation;
    return this;
  }

  public FunCallExpressionBuilder setShape(ShapeEnum shape) {
    m_shape = shape;
    return this;
  }

  /**
   * Text shapes are converted with ShapeEnum.fromValue before being stored.
   */
  public FunCallExpressionBuilder setShape(String shape) {
    return this.setShape(ShapeEnum.fromValue(shape));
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

  private void validate() {
    // Only the recollate function is checked; every other function name passes through unchanged.
    if (m_function.equals("$SYS_RECOLLATE$")) {
      if (m_logicalExp.size() != 2) {
        throw new IncorrectNumberOfChildExpressionsException(
          "The RECOLLATE function requires " + 2 +
            " child expressions. There are " + m_logicalExp.size());
      }

      LogicalExpression leftChild = m_logicalExp.get(0);
      LogicalExpression rightChild = m_logicalExp.get(1);

      // The collation literal is expected as the second child.
      if (rightChild instanceof LiteralExpression) {
        LiteralExpression exp = (LiteralExpression) rightChild;
        // The match is by substring, so a literal whose value merely contains the collation text
        // counts.
        if (exp.getValue().contains(m_collation)) { return; }
      }

      if (leftChild instanceof LiteralExpression) {
        LiteralExpression exp = (LiteralExpression) leftChild;
        // Reached only when the second child did not match; e.g. [literal holding the collation,
        // column] becomes [column, literal].
        if (exp.getValue().contains(m_collation)) {
          // The collation literal came first, so swap the children.
          m_logicalExp.set(0, rightChild);
          m_logicalExp.set(1, leftChild);
          return;
        }
      }

      throw new MissingCollationException("Neither child expression includes the collation.");
    }
  }

  @Override
  public FunCallExpression build() {
    // Validation must come before hashing because it can swap the children and the hash depends on
    // their order.
    validate();
    int hashCode = Objects.hash(FunCallExpression.class, m_logicalExp, m_function, m_shape);
    return new FunCallExpression(hashCode, m_logicalExp, m_function, m_shape);
  }
}
