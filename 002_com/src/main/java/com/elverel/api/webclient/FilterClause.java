/*
 * Holds one filter condition as a field, an operator, and a single value, a list of values, or
 * both; toString joins them into a dash-separated string.
 */
package com.elverel.api.webclient;

import java.util.ArrayList;
import java.util.List;

public class FilterClause {
  public String field;
  public String operator;
  public String value;
  public List<String> values;

  public FilterClause() { }

  /*
   * Constructor without a single value
   */
  public FilterClause(String field, String operator, List<String> values) {
    this.field = field;
    this.operator = operator;
    this.value = null;
    this.values = values;
  }

  /*
   * All argument constructor
   */
  public FilterClause(String field, String operator, String value,
                      List<String> values) {
    this.field = field;
    this.operator = operator;
    this.value = value;
    this.values = values;
  }

  @Override
  public String toString() {
    // Example: field name, operator eq, value a and values [b, c] give name-eq-a,b,c; a null value
    // with empty values gives name-eq-.
    String valueString = (value == null) ? "" : value;
    if (values != null && !values.isEmpty()) {
      List<String> tmp = new ArrayList<String>();
      // An empty single value is skipped so the joined list does not start with a comma.
      if (!valueString.equals(""))
        tmp.add(valueString);

      tmp.addAll(values);
      valueString = String.join(",", tmp);
    }

    return field + "-" + operator + "-" + valueString;
  }
}
