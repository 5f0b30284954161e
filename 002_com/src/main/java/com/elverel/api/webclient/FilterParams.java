package com.elverel.api.webclient;

import java.util.List;

public class FilterParams {
  /**
   * "and" or "or", as the client sends it.
   */
  public String operator;
  public List<FilterClause> clauses;

  public FilterParams() { }

  public FilterParams(String operator, List<FilterClause> clauses) {
    this.operator = operator;
    this.clauses = clauses;
  }
}
