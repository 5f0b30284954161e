package com.elverel.api.webclient;

public class SortOrderClause {
  public String field;
  /**
   * Boxed, so it stays null when the client leaves it out.
   */
  public Boolean ascending;

  public SortOrderClause() { }

  public SortOrderClause(String field, Boolean ascending) {
    this.field = field;
    this.ascending = ascending;
  }
}
