package com.elverel.maestro.logicalQuery.instance;

/**
 * The simple names of the instance classes whose creation QuerySerializationMetrics counts.
 */
public enum InstanceClassNames {
  AGGREGATE("Aggregate"),
  CASE_EXPRESSION("CaseExpression"),
  FUN_CALL_EXPRESSION("FunCallExpression"),
  LIST_OF_BINDINGS("ListOfBindings"),
  LITERAL_EXPRESSION("LiteralExpression"),
  VALUES_TO_COLUMNS_GROUP_BYS("ValuesToColumnsGroupBys");

  private final String m_value;

  InstanceClassNames(String value) {
    m_value = value;
  }

  public String value() {
    return m_value;
  }
}
