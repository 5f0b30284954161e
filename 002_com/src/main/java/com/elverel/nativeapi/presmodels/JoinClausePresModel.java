/*
 * Describes one join clause as two sides joined by an operator string. Each side has an
 * expression, a formula, an expression type and a table alias, and the clause carries an optional
 * tooltip.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.enums.ObjectModelJoinExpressionType;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class JoinClausePresModel implements IPresentationModel {

  @JsonProperty(value = "joinOperator")
  public String op;

  /**
   * The left side uses the leftJoinExpression* keys, and the right side mirrors them with
   * rightJoinExpression* keys.
   */
  @JsonProperty(value = "leftJoinExpression")
  public String lHS;

  @JsonProperty(value = "leftJoinExpressionFormula")
  public String lHSFormula;

  @JsonProperty(value = "leftJoinExpressionType")
  public ObjectModelJoinExpressionType lHSJoinExpressionType;

  /**
   * The left alias is keyed as plain tableAlias, not leftTableAlias, while the right alias uses
   * rightTableAlias; this asymmetry must be kept for the wire format to match.
   */
  @JsonProperty(value = "tableAlias")
  public String lhsTableAlias;

  @JsonProperty(value = "rightJoinExpression")
  public String rHS;

  @JsonProperty(value = "rightJoinExpressionFormula")
  public String rHSFormula;

  @JsonProperty(value = "rightJoinExpressionType")
  public ObjectModelJoinExpressionType rHSJoinExpressionType;

  @JsonProperty(value = "rightTableAlias")
  public String rhsTableAlias;

  @JsonProperty(value = "tooltipText")
  public String tooltip;
}
